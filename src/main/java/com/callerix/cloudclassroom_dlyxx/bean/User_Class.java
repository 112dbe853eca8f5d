/*
 * Mutable row of the user_class table: a numeric id, the class name and a uuid string, each with a
 * getter and a setter. No equals is defined, so instances compare by reference.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级（表 user_class）
 */
@Table(name = "user_class")
public class User_Class {
	private int id;
	private String class_name;
	private String uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
