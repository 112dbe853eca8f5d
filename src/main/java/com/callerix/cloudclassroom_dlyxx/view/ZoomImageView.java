package com.callerix.cloudclassroom_dlyxx.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中铺满控件，两指缩放（最多4倍），双击放大两倍或还原，放大后可拖动，单击当作点击
 */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF rect = new RectF();
	private float minScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// 双击只用来切换大小，不做双击后拖动缩放
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大或两指操作时不让外层（如ViewPager）拦截
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
		}
		return true;
	}

	/** 按控件大小居中显示整张图片 */
	private void fit() {
		Drawable d = getDrawable();
		// 父类构造时 matrix 还未初始化
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		minScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(minScale, minScale);
		keepInside();
	}

	private void zoom(float factor, float x, float y) {
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		if (scale * factor < minScale) {
			factor = minScale / scale;
		} else if (scale * factor > minScale * 4) {
			factor = minScale * 4 / scale;
		}
		matrix.postScale(factor, factor, x, y);
		keepInside();
	}

	private boolean isZoomed() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X] > minScale * 1.01f;
	}

	/** 图片比控件小时居中，比控件大时不留空边 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
