/*
 * Holds one class chat message, which xUtils maps to the chat table through @Table. It carries the
 * sender's user_id, realname and avatar plus the content and create_time. Only id takes part in
 * identity. So a HashSet keeps one entry per message id even when the other fields differ, and
 * MyComparator orders messages by that same id.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级聊天记录
 */
@Table(name = "chat")
public class Chat {
	private int id;
	private int user_id;
	private String realname;
	private String content;
	private String create_time;
	private String avatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	// 同一条聊天记录（id相同）视为相等
	@Override
	public boolean equals(Object o) {
		return o instanceof Chat && ((Chat) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns id itself, which matches equals, so two chats with equal ids always share a hash
		// bucket.
		return id;
	}
}
