/*
 * Robolectric test that downloads a course from the portal, opens the downloads screen through the
 * portal's group icon and checks its title, storage line, usage bar and the delete flow. The
 * download goes through LearnCourseActivityTest's helpers, so the file checked here is the one
 * those helpers wait for.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The downloads of the micro-course portal: listed with the storage used, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * Clears the static login after each test so the next one starts logged out.
	 */
	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void downloadedCourseIsListedWithTheSpaceAndDeleted() throws Exception {
		SubjectActivity portal = SubjectActivityTest.open(Sessions.home("student", "123456"));
		LearnCourseActivityTest.download(LearnCourseActivityTest.open(portal, 2), "m_3", "翻转课堂入门");
		File file = new File(MyApp.ta_getResourceDir(), "course3.mp4");
		// Fakes external storage as 1000 blocks with 250 free and 250 available; the asserted 75
		// below is (1000 − 250) / 1000 = 75 %, and the available figure is 250 blocks times the
		// shadow block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		portal.findViewById(R.id.iv_group).performClick();
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals(downloads.getString(R.string.tv_download), ((TextView) downloads.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("已下载:" + Formatter.formatFileSize(downloads, file.length()) + "/可用:"
				+ Formatter.formatFileSize(downloads, 250L * ShadowStatFs.BLOCK_SIZE),
				((TextView) downloads.findViewById(R.id.pb_tv)).getText().toString());
		assertEquals(75, ((ProgressBar) downloads.findViewById(R.id.pb_size)).getProgress());
		ListView list = (ListView) downloads.findViewById(R.id.mList);
		// Row count before deleting, so the removal shows as exactly one row fewer.
		int count = list.getAdapter().getCount();
		LearnCourseActivityTest.row(list, "翻转课堂入门").findViewById(R.id.rl_pb).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted to the main looper before the file and database
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		// Status 0 is the value download() sets before it starts, so the course counts as not
		// downloaded again.
		assertEquals(0, MyDbHelper.getInstance(downloads).getDownloadStatus("m_3"));
		assertEquals(count - 1, list.getAdapter().getCount());
	}
}
