/*
 * Row of the class_course table that pairs a class id with a course id. The row's own id has no
 * accessor, so callers read and set only the two link columns.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级所学的课程（表 class_course）
 */
@Table(name = "class_course")
public class Class_Course {
	private int id;
	private int class_id;
	private int course_id;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
}
