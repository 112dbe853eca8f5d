/*
 * Mutable, Serializable profile: a numeric user id plus text fields for the name, avatar, teacher
 * type, email, mobile and introduction. The class does no parsing or checks.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.io.Serializable;

/**
 * 成员信息（小组、班级学员及教师）
 */
public class GroupUser implements Serializable {
	/**
	 * Fixed at 1, so older serialized forms stay readable, and any fields missing from them come
	 * back as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so a profile that was never given an id reads as 0.
	 */
	private int user_id;
	private String realname;
	private String avatar;
	/**
	 * Held as text rather than a number, so any comparison against it must use string equality,
	 * not ==.
	 */
	private String teacher_type;
	private String email;
	private String mobile;
	private String introduction;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public void setTeacher_type(String teacher_type) {
		this.teacher_type = teacher_type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
