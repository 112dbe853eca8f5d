/*
 * Reply holder for category.do: a status code and the Category list, which stays null until
 * populated.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 分类列表返回（category.do）
 */
public class CategoryBean {
	private int status;
	private List<Category> category;

	public int getStatus() {
		return status;
	}

	public List<Category> getCategory() {
		return category;
	}
}
