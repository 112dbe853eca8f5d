/*
 * Row of the user_course table with uneven accessors. course_id has both a getter and a setter,
 * status and progress have getters only, elective_time has a setter only, and id and complete_year
 * have none. Code here can therefore build a row from the course id and elective time, but can
 * read back only the course id, status and progress.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 选课记录（表 user_course）：status 为 1 时已完成，complete_year 为完成年份
 */
@Table(name = "user_course")
public class User_Course {
	private int id;
	private int course_id;
	private int status;
	private double progress;
	private String elective_time;
	private String complete_year;

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getStatus() {
		return status;
	}

	public double getProgress() {
		return progress;
	}

	public void setElective_time(String elective_time) {
		this.elective_time = elective_time;
	}
}
