/*
 * Read-only course summary inside a recommend section: a numeric course id plus the name, lecturer
 * and logo2 strings.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 推荐的课程
 */
public class RecommendCourse {
	private int course_id;
	private String course_name;
	private String lecturer;
	private String logo2;

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLogo2() {
		return logo2;
	}
}
