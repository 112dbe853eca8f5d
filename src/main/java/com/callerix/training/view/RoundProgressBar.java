/*
 * Adds nothing to the cloud classroom RoundProgressBar; it only forwards both constructors so
 * training layouts can refer to it in this package.
 */
package com.callerix.training.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形下载进度条，与云课堂的相同
 */
public class RoundProgressBar extends com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
