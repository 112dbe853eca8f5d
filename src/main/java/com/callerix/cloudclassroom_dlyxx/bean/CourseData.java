/*
 * Read-only pair of a course id and its progress, held as a double, unlike the int progress of
 * StudentCourse.ClassCourse.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 同步后课程的学习进度
 */
public class CourseData {
	private int course_id;
	private double progress;

	public int getCourse_id() {
		return course_id;
	}

	public double getProgress() {
		return progress;
	}
}
