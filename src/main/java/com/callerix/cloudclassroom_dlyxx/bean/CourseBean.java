/*
 * Reply holder for the course list: a status code and the Course list, read through getters only.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 课程列表返回
 */
public class CourseBean {
	private int status;
	private List<Course> course;

	public int getStatus() {
		return status;
	}

	public List<Course> getCourse() {
		return course;
	}
}
