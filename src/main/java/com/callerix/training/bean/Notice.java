/*
 * Holds one class notice, which xUtils maps to the notice table. is_read is 0 while the notice is
 * unread. MyDbHelper counts those rows in getIntNewNotice and sets the value to 1 in updateIsRead.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级通知
 */
@Table(name = "notice")
public class Notice {
	private int id;
	private String content;
	private String create_time;
	private int is_read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
