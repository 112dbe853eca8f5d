/*
 * Reply holder with a status and two lists, the RecommendBig entries and the RecommendSmall
 * sections, all read-only and null until populated.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 推荐页返回（recommend.do）
 */
public class Recommend {
	private int status;
	private List<RecommendBig> recommend_big;
	private List<RecommendSmall> recommend_small;

	public int getStatus() {
		return status;
	}

	public List<RecommendBig> getRecommend_big() {
		return recommend_big;
	}

	public List<RecommendSmall> getRecommend_small() {
		return recommend_small;
	}
}
