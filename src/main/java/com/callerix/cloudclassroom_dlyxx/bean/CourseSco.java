/*
 * Upload holder for one course's unit records. It has setters and no getters, so its values can
 * only be read through the fields directly.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 同步上传：一门课程的各单元学习记录
 */
public class CourseSco {
	private int course_id;
	private List<Scorm_data> scorm_data;

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setScorm_data(List<Scorm_data> scorm_data) {
		this.scorm_data = scorm_data;
	}
}
