/*
 * Read-only review entry with the reviewer's name and avatar, the time, the text and an integer
 * score. It has getters only and no setters.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课程评价（comment!list.do）
 */
public class Comment {
	private int id;
	private String realname;
	private String create_time;
	private String comment;
	private String avatar;
	private int score;

	public int getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getComment() {
		return comment;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getScore() {
		return score;
	}
}
