/*
 * Uses the same user_course key as UserCourseBean, but typed as User_Course records and without a
 * status field.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 已选课程返回（user_course.do），按选课记录解析
 */
public class UserCourseBean1 {
	private List<User_Course> user_course;

	public List<User_Course> getUser_course() {
		return user_course;
	}
}
