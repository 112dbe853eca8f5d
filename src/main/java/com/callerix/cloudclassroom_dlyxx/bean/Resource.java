/*
 * Mutable row of the resource table, with a getter and a setter for each field. Every field is a
 * String, including the id, size and create time. The class stores the values as given and does no
 * parsing, so callers must convert any of them before using it as a number or a date.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 教学资料（表 resource，relation_id 为所属班级）
 */
@Table(name = "resource")
public class Resource {
	/**
	 * A String here, unlike the int ids of most other beans, so lookups against it compare text.
	 */
	private String id;
	private String relation_id;
	private String title;
	private String url;
	private String type;
	/**
	 * Kept as text, so it must be parsed before any arithmetic or size comparison.
	 */
	private String size;
	private String create_time;
	private String category;
	private String lecturer;
	private String introduction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
