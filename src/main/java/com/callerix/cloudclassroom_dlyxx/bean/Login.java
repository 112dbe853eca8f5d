/*
 * Serializable, read-only login reply: a status, the User, a system uuid string and an
 * is_class_teacher value kept as a String rather than as a boolean or int.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.io.Serializable;

/**
 * 云课堂登录返回
 */
public class Login implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private User user;
	private String system_uuid;
	private String is_class_teacher;

	public int getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}

	public String getSystem_uuid() {
		return system_uuid;
	}

	public String getIs_class_teacher() {
		return is_class_teacher;
	}
}
