/*
 * Row of the download_course table, keyed by the course_sco_id string, with a status int, a float
 * progress and a create time. progress has a getter but no setter, and id has no accessor, so code
 * here can set status and the time but not progress.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 课件单元的下载记录（表 download_course），progress 为 0~1
 */
@Table(name = "download_course")
public class Download_Course {
	private int id;
	private String course_sco_id;
	private int status;
	private float progress;
	private String create_time;

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getProgress() {
		return progress;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
