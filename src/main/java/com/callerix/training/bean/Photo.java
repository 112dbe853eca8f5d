/*
 * Holds one class album photo, which xUtils maps to the photo table. It carries the title,
 * uploader realname, url, user_id, create_time, zan and zan_count. MyDbHelper.setzan rewrites zan
 * and zan_count together for a single id. getMacPhotoId returns the highest stored id, or 0 when
 * the table is empty. MyPhotoComparator sorts photos by id, newest first.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 班级相册中的相片
 */
@Table(name = "photo")
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String realname;
	private int zan_count;
	private String create_time;
	private int zan;
	private String url;
	private int user_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getZan_count() {
		return zan_count;
	}

	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	// 同一张相片（id相同）视为相等
	@Override
	public boolean equals(Object o) {
		return o instanceof Photo && ((Photo) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns id itself, which matches equals, so a HashSet or HashMap keeps one entry per
		// photo id.
		return id;
	}
}
