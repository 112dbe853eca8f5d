/*
 * Upload record for one unit. Its setters fill sco_id and the four progress values that match the
 * same-named fields of Scorm. With no getters, the values can only be reached through the fields
 * themselves.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 同步上传：一个单元的学习记录
 */
public class Scorm_data {
	private String sco_id;
	private String last_learn_time;
	private int learn_times;
	private int lesson_location;
	private int session_time;

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}
}
