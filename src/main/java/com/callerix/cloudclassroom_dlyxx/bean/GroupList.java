/*
 * Mutable row of the group_list table: a numeric id, the group name, a uuid string and a status,
 * each with a getter and a setter.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 小组（group!list.do），status 为 1 时已加入
 */
@Table(name = "group_list")
public class GroupList {
	private int id;
	private String group_name;
	private String uuid;
	/**
	 * A plain int; apart from the joined value named above, nothing here interprets it.
	 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
