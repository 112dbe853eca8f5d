package com.callerix.cloudclassroom_dlyxx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 单张图片的缩放控件，与 ZoomImageView 相同（单击仍触发 OnClickListener）
 */
public class TouchImageView extends ZoomImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
