/*
 * Orders Photo objects by descending id, the reverse of MyComparator, so higher ids come first.
 */
package com.callerix.training.bean;

import java.util.Comparator;

/**
 * 相片按id从新到旧排序，与MyDbHelper.getPhotos的顺序一致
 */
public class MyPhotoComparator implements Comparator<Photo> {

	@Override
	public int compare(Photo lhs, Photo rhs) {
		return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
	}
}
