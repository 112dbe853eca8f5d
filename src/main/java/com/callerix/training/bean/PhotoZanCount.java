/*
 * Pairs a photo id with a zan_count as two ints, with getters and setters only.
 */
package com.callerix.training.bean;

/**
 * 相片的赞个数
 */
public class PhotoZanCount {
	private int id;
	private int zan_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getZan_count() {
		return zan_count;
	}

	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}
}
