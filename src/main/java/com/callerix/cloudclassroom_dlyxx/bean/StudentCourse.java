/*
 * The outer class has no members of its own and serves only as the enclosing name for the static
 * ClassCourse holder.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 学员的学习情况（clazz!studentCourse.do）
 */
public class StudentCourse {

	/**
	 * 班级课程的学习情况：progress 为百分数，status 1 已完成、0 学习中、-1 未选
	 */
	public static class ClassCourse {
		private int course_id;
		private String course_name;
		/**
		 * A whole-number int, unlike the double progress of CourseData and User_Course, so a value
		 * such as 37.5 cannot be held here.
		 */
		private int progress;
		private int status;

		public int getCourse_id() {
			return course_id;
		}

		public void setCourse_id(int course_id) {
			this.course_id = course_id;
		}

		public String getCourse_name() {
			return course_name;
		}

		public void setCourse_name(String course_name) {
			this.course_name = course_name;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
