/*
 * Serializable courseware unit or chapter mapped to the scorm table, with a getter and a setter
 * for each field. Besides the identifying strings, it carries four progress values: learn_times,
 * lesson_location, session_time and last_learn_time. Scorm_data has the same four names, so moving
 * progress into an upload record is a field-by-field copy. Directory groups these objects into a
 * chapter and its units.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 课件单元（表 scorm）：type 为 1 时是章，其下单元的 group_id 为章的编号；course_sco_id 为 课程id_单元标识
 */
@Table(name = "scorm")
public class Scorm implements Serializable {
	/**
	 * Fixed at 1, so removing or renaming a field drops its old value silently when older
	 * serialized data is read.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int course_id;
	/**
	 * The combined identifier is a String built outside this class; nothing here checks that it
	 * matches course_id and sco_id.
	 */
	private String course_sco_id;
	private String sco_id;
	private String sco_name;
	private String sco_url;
	/**
	 * A String, so matching a unit to its chapter is a string comparison.
	 */
	private String group_id;
	private int type;
	/**
	 * These three progress counters are ints that stay at 0 until they are set.
	 */
	private int learn_times;
	private int lesson_location;
	private int session_time;
	/**
	 * Kept as text; no date parsing is done here.
	 */
	private String last_learn_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public String getSco_id() {
		return sco_id;
	}

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public String getSco_name() {
		return sco_name;
	}

	public void setSco_name(String sco_name) {
		this.sco_name = sco_name;
	}

	public String getSco_url() {
		return sco_url;
	}

	public void setSco_url(String sco_url) {
		this.sco_url = sco_url;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public int getSession_time() {
		return session_time;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}
}
