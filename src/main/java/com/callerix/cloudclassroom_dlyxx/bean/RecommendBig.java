/*
 * Read-only banner entry. Whether param or url applies depends on type, and nothing here checks
 * that the matching field is set.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 推荐大图：type 1 课程、2 专题（param 为 id），3 网页（url）
 */
public class RecommendBig {
	private int type;
	private String param;
	private String url;
	private String logo2_phone;

	public int getType() {
		return type;
	}

	public String getParam() {
		return param;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo2_phone() {
		return logo2_phone;
	}
}
