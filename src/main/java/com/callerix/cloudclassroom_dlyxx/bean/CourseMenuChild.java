/*
 * Leaf outline entry with only pos and title, so nesting stops at this level; both are kept as
 * strings.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课件大纲的子项
 */
public class CourseMenuChild {
	private String pos;
	private String title;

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
}
