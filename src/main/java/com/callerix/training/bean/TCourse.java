/*
 * Groups the lessons of one schedule day under its course_date. sort is the key MyCourseComparator
 * uses to put days in order.
 */
package com.callerix.training.bean;

import java.util.List;

/**
 * 教学安排中的一天
 */
public class TCourse {
	private String course_date;
	private int sort;
	/**
	 * Has no initializer, so getmCoursesList returns null until setmCoursesList is called.
	 */
	private List<Course> mCoursesList;

	public String getCourse_date() {
		return course_date;
	}

	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public List<Course> getmCoursesList() {
		return mCoursesList;
	}

	public void setmCoursesList(List<Course> mCoursesList) {
		this.mCoursesList = mCoursesList;
	}
}
