/*
 * Adds nothing to the cloud classroom DelSlideListView; it only forwards both constructors so
 * training layouts can refer to it in this package.
 */
package com.callerix.training.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 左滑删除的列表，与云课堂的相同
 */
public class DelSlideListView extends com.callerix.cloudclassroom_dlyxx.widget.DelSlideListView {

	public DelSlideListView(Context context) {
		super(context);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
