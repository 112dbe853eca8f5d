/*
 * Plain mutable holder for a channel's id and name, with a getter and a setter for each field.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 频道（channel.do）
 */
public class Channel1 {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
