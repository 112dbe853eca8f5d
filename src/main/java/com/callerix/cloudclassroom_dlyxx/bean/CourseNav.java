/*
 * Mutable holder for one courseware file entry. The action string selects how the entry is used,
 * src and title describe the file, and list holds CourseNavchild items. This class does not check
 * action and does not require list to be set for any action value.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 课件文件（course.xml file）：action 为 play 时是主课件，list 时为资料列表
 */
public class CourseNav {
	private String action;
	private String src;
	private String title;
	private List<CourseNavchild> list;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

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

	public List<CourseNavchild> getList() {
		return list;
	}

	public void setList(List<CourseNavchild> list) {
		this.list = list;
	}
}
