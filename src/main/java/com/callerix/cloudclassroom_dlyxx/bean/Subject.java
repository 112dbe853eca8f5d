/*
 * Read-only topic entry: an id, name, logo1, course count, total hours, create time and an int
 * type. total_course_hour stays a string while course_count is an int.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 专题，type 为 2 时是微课
 */
public class Subject {
	private int id;
	private String name;
	private String logo1;
	private int course_count;
	private String total_course_hour;
	private String create_time;
	private int type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo1() {
		return logo1;
	}

	public int getCourse_count() {
		return course_count;
	}

	public String getTotal_course_hour() {
		return total_course_hour;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getType() {
		return type;
	}
}
