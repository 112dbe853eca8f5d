/*
 * Serializable course record mapped to the course table, with one getter and one setter per field.
 * It does no validation or conversion: each value is stored and returned exactly as given. Several
 * related values use different types, so mixing them needs care. Adding a field later keeps older
 * serialized forms readable, and the new field comes back at its default.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 课程：云课堂课程信息（JSON 字段与表 course 的列同名）
 */
@Table(name = "course")
public class Course implements Serializable {
	/**
	 * Fixed at 1, so deserialization accepts data written by any shape of this class. Removing or
	 * renaming a field drops its old value silently instead of rejecting the data.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so a course that was never given an id reads as 0.
	 */
	private int id;
	private String course_no;
	private String course_name;
	private String course_introduction;
	private int course_type;
	private int courseware_type;
	/**
	 * Kept as a String, while Category.getId returns an int, so matching a course to a Category
	 * needs a conversion.
	 */
	private String category;
	private String create_time;
	private int elective_count;
	private int comment_count;
	/**
	 * A double, so fractional scores survive, while comment_count is a whole int.
	 */
	private double comment_score;
	/**
	 * Both duration-like values are held here, with different types: course_hour is text and
	 * period is a double.
	 */
	private String course_hour;
	private double period;
	private int is_test;
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private String logo1;
	private String logo2;
	private int sn;
	private String url;
	/**
	 * An int that defaults to 0 when the source sets nothing for it.
	 */
	private int deleted;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCourse_no() {
		return course_no;
	}

	public void setCourse_no(String course_no) {
		this.course_no = course_no;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public int getCourse_type() {
		return course_type;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	public int getCourseware_type() {
		return courseware_type;
	}

	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getElective_count() {
		return elective_count;
	}

	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public double getComment_score() {
		return comment_score;
	}

	public void setComment_score(double comment_score) {
		this.comment_score = comment_score;
	}

	public String getCourse_hour() {
		return course_hour;
	}

	public void setCourse_hour(String course_hour) {
		this.course_hour = course_hour;
	}

	public double getPeriod() {
		return period;
	}

	public void setPeriod(double period) {
		this.period = period;
	}

	public int getIs_test() {
		return is_test;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getLecturer_avatar() {
		return lecturer_avatar;
	}

	public void setLecturer_avatar(String lecturer_avatar) {
		this.lecturer_avatar = lecturer_avatar;
	}

	public String getLecturer_introduction() {
		return lecturer_introduction;
	}

	public void setLecturer_introduction(String lecturer_introduction) {
		this.lecturer_introduction = lecturer_introduction;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
