/*
 * These tests cover the avatar picker reached from the training settings. open() goes from home to
 * settings, taps the avatar button and builds the picker from the intent that was started, after
 * Gallery.picture() has put a picture in place for the picker's grid. Tapping the first grid item
 * raises a confirm dialog. Accepting must put a 300x300 file path in the result's photo_path
 * extra, and declining must keep the picker open with no upload_ file in the cache directory.
 * MyApp.login is cleared after each test because it is static and would carry the session into the
 * next test.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The avatar picker: a centred 300x300 square is offered; declining leaves no file. */
@RunWith(RobolectricTestRunner.class)
public class SelectClipPicActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	private static SelectClipPicActivity open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		main.findViewById(R.id.iv_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
		set.findViewById(R.id.btn0).performClick();
		Intent pick = Sessions.nextActivity();
		Gallery.picture();
		return Robolectric.buildActivity(SelectClipPicActivity.class, pick).setup().get();
	}

	@Test
	public void acceptedPictureIsASquareOf300() throws Exception {
		SelectClipPicActivity clip = open();
		assertEquals(View.GONE, clip.findViewById(R.id.tv_right).getVisibility());
		shadowOf((GridView) clip.findViewById(R.id.gv_pic)).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button click posted, so the result intent
		// is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Decoding only the bounds reads the width and height from the file without loading its
		// pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getStringExtra("photo_path"), bounds);
		assertEquals(300, bounds.outWidth);
		assertEquals(300, bounds.outHeight);
	}

	@Test
	public void declinedPictureLeavesNoFileAndThePickerOpen() throws Exception {
		SelectClipPicActivity clip = open();
		shadowOf((GridView) clip.findViewById(R.id.gv_pic)).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(clip.isFinishing());
		// Only the upload_ prefix is checked, so other files in the cache directory do not fail
		// the test.
		for (String name : clip.getCacheDir().list()) {
			assertFalse(name.startsWith("upload_"));
		}
	}
}
