/*
 * Opens a finished repair's second photo from the repairs list, checks the viewer is asked for the
 * server base address plus the photo's path, and zooms it with a double tap. The scale is read
 * from the image matrix before and after, so only the change matters, not how the photo was first
 * fitted. Leaving through the back button must finish the viewer with result code 2.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;
import com.callerix.training.bean.Rear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** zooming a repair photo. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {

	static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// All that is compared is the horizontal scale of the image matrix.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void aRepairPhotoOpensFullSizeAndADoubleTapZoomsIt() throws Exception {
		RepairsActivity repairs = RepairsActivityTest.open("student");
		repairs.findViewById(R.id.rb_finished).performClick();
		View row = RepairsActivityTest.row(repairs, "卫生间漏水");
		row.findViewById(R.id.image02).performClick();
		Intent request = shadowOf(repairs).getNextStartedActivityForResult().intent;
		Rear leak = (Rear) RepairsActivityTest.list(repairs).getAdapter().getItem(RepairsActivityTest.position(repairs, "卫生间漏水"));
		assertEquals(SpCourseUrl.GetTaUrl() + leak.getPic2(), request.getStringExtra("imageUrl"));

		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, request).setup().get();
		final ImageView image = (ImageView) viewer.findViewById(R.id.zoomImageView);
		// The photo loads asynchronously, and the fitted scale is only meaningful once a drawable
		// is set.
		Backend.waitFor("the photo", new Backend.Condition() {
			@Override
			public boolean holds() {
				return image.getDrawable() != null;
			}
		});
		float fitted = scale(image);
		long t = SystemClock.uptimeMillis();
		// Down, up, down, up with one down time and events 60 ms apart, at 0, 60, 120 and 180 ms,
		// on the same point, which falls well inside a double-tap window.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 100, 100, 0));
		}
		// A double tap must double the fitted scale, within 0.01.
		assertEquals(2 * fitted, scale(image), 0.01);

		viewer.findViewById(R.id.iv_back).performClick();
		assertEquals(2, shadowOf(viewer).getResultCode());
		assertTrue(viewer.isFinishing());
	}
}
