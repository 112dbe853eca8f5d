/*
 * Read-only holder for one category's numeric id and its name.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课程分类（category.do）
 */
public class Category {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
