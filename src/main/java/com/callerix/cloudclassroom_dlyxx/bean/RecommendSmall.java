/*
 * Read-only recommend section with a category name, an int type and its RecommendCourse list.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 推荐课程栏目
 */
public class RecommendSmall {
	private String category_name;
	private int type;
	private List<RecommendCourse> course;

	public String getCategory_name() {
		return category_name;
	}

	public int getType() {
		return type;
	}

	public List<RecommendCourse> getCourse() {
		return course;
	}
}
