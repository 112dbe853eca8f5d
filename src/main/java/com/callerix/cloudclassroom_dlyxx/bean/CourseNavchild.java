/*
 * Leaf file entry inside a CourseNav list, with only src and title and no nested items.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课件资料列表中的文件
 */
public class CourseNavchild {
	private String src;
	private String title;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
