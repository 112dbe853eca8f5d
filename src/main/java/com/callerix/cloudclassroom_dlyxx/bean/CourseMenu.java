/*
 * Mutable outline entry with a position string, a title and a nested list of CourseMenuChild
 * entries. The outline is only two levels deep, because the children carry pos and title and no
 * list of their own.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 课件大纲（data.xml outline）的一项
 */
public class CourseMenu {
	private String pos;
	private String title;
	private List<CourseMenuChild> menu;

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CourseMenuChild> getMenu() {
		return menu;
	}

	public void setMenu(List<CourseMenuChild> menu) {
		this.menu = menu;
	}
}
