/*
 * Adds nothing to the cloud classroom MyListView; it only forwards both constructors so training
 * layouts can use this package's name.
 */
package com.callerix.training.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中按全部条目展开的ListView，与云课堂的相同
 */
public class MyListView extends com.callerix.cloudclassroom_dlyxx.view.MyListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
