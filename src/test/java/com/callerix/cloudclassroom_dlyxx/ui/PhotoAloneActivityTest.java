/*
 * Opens the single-photo screen on a server photo path, waits until the image view has a drawable,
 * and checks that a tap on the image finishes the screen.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Single image: one album photo shown zoomable, closed by a tap. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAloneActivityTest {

	@Test
	public void showsThePhotoAndClosesOnTap() throws Exception {
		// Opened for its effects only; the returned home is not used.
		CloudScreens.home("student");
		PhotoAloneActivity screen = CloudScreens.open(PhotoAloneActivity.class, new Intent().putExtra("photoUrl", "/upload/photo/1.png"));
		final ImageView image = (ImageView) screen.findViewById(R.id.img_touch);
		Backend.waitFor("the photo", new Backend.Condition() {
			@Override
			public boolean holds() {
				return image.getDrawable() != null;
			}
		});
		image.performClick();
		assertTrue(screen.isFinishing());
	}
}
