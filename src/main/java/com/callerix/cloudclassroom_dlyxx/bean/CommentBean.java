/*
 * Reply holder for the review list: a status, the list of Comment entries and one separate
 * Comment, each null or 0 until populated.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 评价列表返回，mycomment 为本人的评价
 */
public class CommentBean {
	private int status;
	private List<Comment> comment;
	private Comment mycomment;

	public int getStatus() {
		return status;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public Comment getMycomment() {
		return mycomment;
	}
}
