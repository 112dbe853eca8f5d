/*
 * Holds one of the user's own media records, mapped to the multimedia table through the xUtils
 * Table annotation. type tells which kind of record it is. As PhotoViewAdapter uses it, title is
 * the file name inside the photo directory.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 我的相片、视频、录音和记事本
 */
@Table(name = "multimedia")
public class MyMultimedia implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String uuid;
	private int type;
	/**
	 * Declared as Integer, so the column can hold null when no user is set.
	 */
	private Integer user_id;
	private String title;
	private String createtime;
	private String duration;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
