/*
 * Holds one class the logged-in user belongs to: its class_id, class_name and class_uuid, the
 * user's userType and a sign, with plain getters and setters. It repeats values that Login also
 * carries, but names the user type userType rather than user_type.
 */
package com.callerix.training.bean;

/**
 * 登录用户所在的班级
 */
public class MyClass {
	private int class_id;
	private String class_name;
	private int userType;
	private String class_uuid;
	private int sign;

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

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getClass_uuid() {
		return class_uuid;
	}

	public void setClass_uuid(String class_uuid) {
		this.class_uuid = class_uuid;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}
}
