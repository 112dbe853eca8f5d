/*
 * Opens the training home for a session user, taps its bottom bar and checks the about screen it
 * starts: its title, its version text, and that back finishes it.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The technical support / about page from the training home's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@After
	public void logout() {
		// Clears the static login set up by the session, so it does not carry into later tests.
		MyApp.login = null;
	}

	@Test
	public void bottomBarOpensTheSupportPageWithTheVersion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		main.findViewById(R.id.bottombar).performClick();
		// The about screen is built from the intent the real click produced, so its extras come
		// from the home screen.
		Intent intent = Sessions.nextActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.technical_support), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		// The version label is expected to read 版本号：1.0 exactly.
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.iv_back).performClick();
		// The back icon finishes the activity.
		assertTrue(about.isFinishing());
	}
}
