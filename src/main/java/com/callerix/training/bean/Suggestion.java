/*
 * Holds one piece of feedback as three strings: content, create_time and the submitter's realname.
 * SuggestionAdapter shows these in each row.
 */
package com.callerix.training.bean;

/**
 * 意见反馈
 */
public class Suggestion {
	private String content;
	private String create_time;
	private String realname;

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

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
