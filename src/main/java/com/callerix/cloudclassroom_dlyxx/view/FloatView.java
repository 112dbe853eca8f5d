/*
 * An ImageView used as a draggable floating ball in its own window. Each touch works out a
 * position measured from the right screen edge and from the top of the visible frame. The position
 * goes into the layout parameters shared through MyApp, which are then pushed to the
 * WindowManager. On release the ball snaps to the left or right edge, and a release at exactly the
 * press position counts as a click.
 */
package com.callerix.cloudclassroom_dlyxx.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callerix.training.MyApp;

public class FloatView extends ImageView {

	private float mTouchX, mTouchY;
	private float mStartX, mStartY;
	private float x, y;
	/**
	 * Taken from the application object, so every FloatView moves the same LayoutParams instance
	 * that MyApp holds.
	 */
	private android.view.WindowManager.LayoutParams windowManagerParams = ((MyApp) getContext()
			.getApplicationContext()).getWindowParams(); // 悬浮球所在的窗体
	private WindowManager windowManager;
	private int width;
	private Context context;

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets width and windowManager, which the touch handling reads for the
	 * horizontal distance and the layout update.
	 */
	public FloatView(Context context, int width, WindowManager windowManager) {
		super(context);
		this.context = context;
		this.width = width;
		this.windowManager = windowManager;
	}

	/**
	 * 触摸悬浮球时的动作事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		Rect rect = new Rect();
		this.getWindowVisibleDisplayFrame(rect);
		// 减去状态栏高度
		int statusBarHeight = rect.top;

		x = width - event.getRawX(); // x为触摸点到右侧的距离
		// Measured from the top of the visible frame: rawY 300 with a frame top of 60 gives 240.
		y = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX(); // mTouchX为触摸点距悬浮球上下左右边沿的距离
			mTouchY = event.getY(); // mTouchY为触摸点距悬浮球上下左右边沿的距离
			mStartX = x; // mStartX为按下时距右边边沿的距离
			mStartY = y; // mStartY为按下时距上边边沿的距离
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition(); // 更新悬浮球位置
			mTouchY = mTouchX = 0;
			// 如果手指离开屏幕时，触摸点与按下时的点不同，则不调用OnClick()
			if (x - mStartX == 0 && y - mStartY == 0) { // 如果点击了悬浮球，
				if (mClickListener != null)
					mClickListener.onClick(this); // 调用OnClick()
			}
			break;
		case MotionEvent.ACTION_MOVE:
			windowManagerParams.x = (int) (x - mTouchX); // 减去上下左右空白边沿的距离，更精准
			changeY();
			break;
		}
		return true;
	}

	/**
	 * 更新悬浮球位置
	 */
	private void updateViewPosition() {
		int x = (int) (this.x - mTouchX);
		// Snaps to an edge: with width 1080, an offset of 540 or more puts the ball at the left
		// edge (1080 minus its own width) and anything less at the right edge (0).
		if (x >= width/2) {
			x=width - getWidth();
		}else {
			x=0;
		}
		windowManagerParams.x = x; 
		changeY();
	}

	/**
	 * 设置悬浮球的动作事件
	 */
	private OnClickListener mClickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.mClickListener = l;
	}
	/**
	 * Used by both drag and release. It applies y minus the in-view touch offset, then pushes the
	 * whole parameter set to the WindowManager, including any x just written.
	 */
	private void changeY() {
		windowManagerParams.y = (int) (y - mTouchY); // 同上
		windowManager.updateViewLayout(this, windowManagerParams);
	}
}
