/*
 * Describes the logged-in user within the chosen class: class identity, the user's realname, sign,
 * status, user_id and user_type. MyDbHelper.getInstance joins getUser_id and getClass_id into the
 * database file name. Changing either value therefore moves later database calls to another file.
 * The class is Serializable with serialVersionUID fixed at 1.
 */
package com.callerix.training.bean;

import java.io.Serializable;

/**
 * 培训登录：当前用户在所选班级中的信息
 */
public class Login implements Serializable {
	private static final long serialVersionUID = 1L;
	private int class_id;
	private String class_name;
	private String class_uuid;
	private String realname;
	private int sign;
	/**
	 * status and user_id are boxed Integers, so unlike the int fields they can hold null instead
	 * of defaulting to 0.
	 */
	private Integer status;
	private Integer user_id;
	private int user_type;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_uuid() {
		return class_uuid;
	}

	public void setClass_uuid(String class_uuid) {
		this.class_uuid = class_uuid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
}
