/*
 * Read-only counts returned as strings, so callers must parse them before doing any arithmetic.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课程数与在线人数（stat.do）
 */
public class StatBean {
	private String courseCount;
	private String onlineCount;

	public String getCourseCount() {
		return courseCount;
	}

	public String getOnlineCount() {
		return onlineCount;
	}
}
