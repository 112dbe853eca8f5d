/*
 * Upload payload with the user id and datetime as strings, the digest and a list of CourseSco. It
 * has no getters, so only field access reads the values back.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 同步上传的学习记录，digest 为 datetime+uuid 的摘要
 */
public class StudySync {
	private String user_id;
	private String datetime;
	private String digest;
	private List<CourseSco> course;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setCourse(List<CourseSco> course) {
		this.course = course;
	}
}
