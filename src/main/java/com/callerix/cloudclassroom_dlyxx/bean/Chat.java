/*
 * Mutable chat record mapped to the chat table, with a getter and a setter for each field.
 * Identity rests on the numeric id alone, so hash-based collections keep one entry per id however
 * the other fields differ.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 聊天记录（表 chat，relation_id 为所属课程或班级）；avatar 为表的第 5 列
 */
@Table(name = "chat")
public class Chat {
	private int id;
	private String relation_id;
	private int user_id;
	private String realname;
	private String avatar;
	private String content;
	private String create_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	// 同一 id 即同一条（列表合并时去重）
	@Override
	public boolean equals(Object o) {
		// Only id is compared, so two records with different content but the same id are equal.
		// Because instanceof accepts subclasses, a ClassChatBean can equal a Chat that has the
		// same id.
		return o instanceof Chat && ((Chat) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns the id itself to stay consistent with equals.
		return id;
	}
}
