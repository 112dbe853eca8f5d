/*
 * Orders Chat objects by ascending id using direct comparisons, so no int overflow can occur.
 */
package com.callerix.training.bean;

import java.util.Comparator;

/**
 * 聊天记录按id从旧到新排序，最新的在列表底部
 */
public class MyComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat lhs, Chat rhs) {
		return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
	}
}
