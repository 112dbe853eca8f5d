/*
 * Row of the download_resource table that tracks one resource id with a status and a create time.
 * Unlike Download_Course, progress is an int and has neither a getter nor a setter, so it is never
 * read or written through this class.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 资料的下载记录（表 download_resource）
 */
@Table(name = "download_resource")
public class Download_resource {
	private int id;
	private String resource_id;
	private int status;
	private int progress;
	private String create_time;

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
