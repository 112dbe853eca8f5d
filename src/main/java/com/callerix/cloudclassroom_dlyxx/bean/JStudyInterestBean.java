/*
 * Public-field holder for the interest reply. The status and the list of nested InterestBean tags
 * are read directly, without accessors.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 学习兴趣返回（interest.do）
 */
public class JStudyInterestBean {
	public int status;
	public List<InterestBean> interest;

	/**
	 * 兴趣标签，interest_selected 为 1 时已选
	 */
	public static class InterestBean {
		public int interest_selected;
		public String interest_name;
	}
}
