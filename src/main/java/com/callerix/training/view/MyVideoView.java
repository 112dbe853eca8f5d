/*
 * A VideoView whose measured size is whatever its parent allows, rather than a size taken from the
 * video's dimensions.
 */
package com.callerix.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满所在布局的VideoView（不按视频比例留边），切换全屏时跟着布局大小变化
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 takes the size the parent offers, or 0 when the spec
		// is unspecified, so the view fills its layout.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
