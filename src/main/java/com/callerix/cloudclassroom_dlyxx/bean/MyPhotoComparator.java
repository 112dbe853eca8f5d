/*
 * Sorts Photo records by id in descending order.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.Comparator;

/**
 * 照片按 id 降序：新照片在前
 */
public class MyPhotoComparator implements Comparator<Photo> {

	@Override
	public int compare(Photo lhs, Photo rhs) {
		// Swapping lhs and rhs reverses the order: for ids 9 and 4 it returns -1, so 9 comes
		// first.
		return rhs.getId() < lhs.getId() ? -1 : (rhs.getId() == lhs.getId() ? 0 : 1);
	}
}
