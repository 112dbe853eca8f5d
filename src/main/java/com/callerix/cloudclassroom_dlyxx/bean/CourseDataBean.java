/*
 * Reply holder with a status and a list of CourseData progress entries, both exposed read-only.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 学习记录同步返回（study_sync.do，解密后）
 */
public class CourseDataBean {
	private int status;
	private List<CourseData> course;

	public int getStatus() {
		return status;
	}

	public List<CourseData> getCourse() {
		return course;
	}
}
