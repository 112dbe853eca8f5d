/*
 * Read-only reply with a status and two totals kept as strings, so any numeric use needs parsing
 * first.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 学习档案（user_record.do）：当年完成的课程数及学时
 */
public class UserRecordBean {
	private int status;
	private String course_sum;
	private String course_hour;

	public int getStatus() {
		return status;
	}

	public String getCourse_sum() {
		return course_sum;
	}

	public String getCourse_hour() {
		return course_hour;
	}
}
