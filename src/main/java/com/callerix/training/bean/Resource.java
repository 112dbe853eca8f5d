/*
 * Holds one document resource, microcourse or scorm section, which xUtils maps to the resource
 * table. It carries descriptive text plus a category, is_child and duration. MyDbHelper selects
 * and deletes rows by category and joins them to its download table on id. So download status and
 * play position are stored outside this class and survive when the rows are replaced.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 文档资源、微课及其scorm分节
 */
@Table(name = "resource")
public class Resource {
	/**
	 * id is a string, not an int. MyDbHelper.getDownloadCourse treats ids whose first two
	 * characters are "m_" as microcourses; for example "m_12" qualifies and "12" does not.
	 */
	private String id;
	private String title;
	private String url;
	private String type;
	private String size;
	private String lecturer;
	private String introduction;
	private String create_time;
	private String file_name;
	/**
	 * category picks the rows that getResources, getCourse, getDownloadResources and deleteList in
	 * MyDbHelper work on.
	 */
	private String category;
	private String icon;
	private int is_child;
	private String logo;
	/**
	 * duration is an int while size is stored as text.
	 */
	private int duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIs_child() {
		return is_child;
	}

	public void setIs_child(int is_child) {
		this.is_child = is_child;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
