/*
 * Serializable, mostly read-only user. Only avatar has a setter, so id, uuid, realname and status
 * keep their first values while the avatar can be replaced in place.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.io.Serializable;

/**
 * 云课堂用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String uuid;
	private String realname;
	private String avatar;
	private int status;

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getStatus() {
		return status;
	}
}
