/*
 * Adds nothing to the cloud classroom ZoomImageView; it only forwards both constructors so
 * training layouts can use this package's name.
 */
package com.callerix.training.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片，与云课堂的相同
 */
public class ZoomImageView extends com.callerix.cloudclassroom_dlyxx.view.ZoomImageView {

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
