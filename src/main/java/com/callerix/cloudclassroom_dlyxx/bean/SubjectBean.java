/*
 * Reply holder for the topic list: a status plus the Subject list, both exposed read-only.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 专题列表返回（subject.do）
 */
public class SubjectBean {
	private int status;
	private List<Subject> subject;

	public int getStatus() {
		return status;
	}

	public List<Subject> getSubject() {
		return subject;
	}
}
