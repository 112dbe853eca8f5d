/*
 * Holds one microcourse topic category as plain values with getters and setters: an id, a name,
 * its course_count and a url. It has no logic of its own.
 */
package com.callerix.training.bean;

/**
 * 微课专题分类
 */
public class Category {
	private int id;
	private String name;
	private int course_count;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCourse_count() {
		return course_count;
	}

	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
