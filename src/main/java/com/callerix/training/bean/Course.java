/*
 * Holds one lesson in a teaching schedule: its date and sort, start and end times, course name,
 * lecturer, introduction, location and an int sign. It has only getters and setters.
 */
package com.callerix.training.bean;

/**
 * 教学安排中的一节课
 */
public class Course {
	private String course_date;
	private int sort;
	private String startTime;
	private String endTime;
	private String course_name;
	private String lecturer;
	private String introduction;
	private String location;
	private int sign;

	/**
	 * course_date and sort can be written here but have no getters in this class; TCourse carries
	 * the same two values with getters at the day level.
	 */
	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}
}
