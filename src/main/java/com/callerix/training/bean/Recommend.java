/*
 * Holds one microcourse recommendation: an int type, a subject_id, a course_id and a logo string,
 * with plain getters and setters. course_id is kept as a string while subject_id is an int.
 */
package com.callerix.training.bean;

/**
 * 微课推荐
 */
public class Recommend {
	private int type;
	private int subject_id;
	private String course_id;
	private String logo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
