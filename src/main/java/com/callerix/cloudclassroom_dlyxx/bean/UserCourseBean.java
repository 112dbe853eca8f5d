/*
 * A status plus the user_course list read as full Course objects; UserCourseBean1 reads the same
 * key as User_Course records.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 已选课程返回（user_course.do），按课程解析
 */
public class UserCourseBean {
	private int status;
	private List<Course> user_course;

	public int getStatus() {
		return status;
	}

	public List<Course> getUser_course() {
		return user_course;
	}
}
