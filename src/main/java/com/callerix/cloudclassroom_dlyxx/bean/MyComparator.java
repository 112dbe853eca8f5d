/*
 * Sorts Chat records by id in ascending order.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.Comparator;

/**
 * 聊天记录按 id 升序：新消息在最下面
 */
public class MyComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat lhs, Chat rhs) {
		// Compares explicitly instead of subtracting, so ids of opposite sign cannot overflow;
		// equal ids return 0.
		return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
	}
}
