/*
 * Upload wrapper that pairs a status with one StudySync payload, through setters only.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 同步上传的数据（加密后发送）
 */
public class StudySyncBean {
	private int status;
	private StudySync study_sync;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStudy_sync(StudySync study_sync) {
		this.study_sync = study_sync;
	}
}
