/*
 * Orders TCourse days by ascending sort. Equal sort values compare as 0, so a stable sort keeps
 * their incoming order.
 */
package com.callerix.training.bean;

import java.util.Comparator;

/**
 * 教学安排按服务器给的sort升序排列，即按日期先后
 */
public class MyCourseComparator implements Comparator<TCourse> {

	@Override
	public int compare(TCourse lhs, TCourse rhs) {
		return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
	}
}
