/*
 * Drives the teaching-resources screen opened from tile 3 of the student's first class page:
 * downloading a resource, listing downloads offline, opening one in PDFActivity and deleting it.
 * Download progress is checked through the row's icon, where the drawable shadow's resource id
 * shows download_del once the file is kept. The offline radio lists only downloaded rows with a
 * storage summary, for which ShadowStatFs supplies figures for external storage. The second test
 * takes the backend down after the list has loaded, so only the download fails.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Teaching resources: a class's resources online, one downloaded, opened and deleted offline. */
@RunWith(RobolectricTestRunner.class)
public class TeachResActivityTest {

	@Test
	public void resourceIsDownloadedThenOpenedAndDeletedFromTheDownloads() throws Exception {
		TeachResActivity screen = CloudScreens.open(TeachResActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 3));
		assertEquals("教研资源", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// rows waits until both resources are listed before any row is read.
		final AdapterView<?> list = CloudScreens.rows(screen, R.id.mList, 2);
		assertEquals("领导力课程讲义", CloudScreens.text(list, 0, R.id.tv_title));
		assertEquals("公文格式范例", CloudScreens.text(list, 1, R.id.tv_title));

		// Tapping the progress area of a row that is not yet downloaded starts its download.
		CloudScreens.row(list, 1).findViewById(R.id.rl_pb).performClick();
		final File pdf = new File(MyApp.ccr_getResourceDir(), "2.pdf");
		Backend.waitFor("the download", new Backend.Condition() {
			@Override
			public boolean holds() {
				ImageView icon = (ImageView) CloudScreens.row(list, 1).findViewById(R.id.iv_down);
				// Switches to download_del only when the download is done, which is the waitFor
				// signal.
				return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.download_del;
			}
		});
		assertTrue(pdf.length() > 0);

		// Registered before going offline, so the bottom bar's storage summary has stats to read:
		// 1000 blocks, 400 free and 400 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		((RadioButton) screen.findViewById(R.id.offline)).setChecked(true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_bottom).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.pb_tv)).getText().toString().startsWith("已下载:"));
		// Offline only the downloaded resource remains, now at position 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("公文格式范例", CloudScreens.text(list, 0, R.id.tv_title));
		CloudScreens.row(list, 0).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
		// Type 0 and the bare file name tell PDFActivity to read a downloaded file.
		assertEquals(0, open.getIntExtra("type", -1));
		assertEquals("2.pdf", open.getStringExtra("name"));
		PDFActivity reader = CloudScreens.open(PDFActivity.class, open);
		assertEquals("资料", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
		// The reader lists 3 entries for this PDF.
		assertEquals(3, ((AdapterView<?>) reader.findViewById(R.id.lv_pdf)).getAdapter().getCount());

		CloudScreens.row(list, 0).findViewById(R.id.rl_pb).performClick();
		// On a downloaded row the same tap asks for confirmation; the positive button confirms the
		// delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete and the list refresh finish before counting.
		CloudScreens.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(pdf.exists());
		((RadioButton) screen.findViewById(R.id.online)).setChecked(true);
		// Back online, both resources are listed again.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void failedDownloadSaysSoAndLeavesTheResourceUndownloaded() throws Exception {
		TeachResActivity screen = CloudScreens.open(TeachResActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 3));
		AdapterView<?> list = CloudScreens.rows(screen, R.id.mList, 2);
		// Down only after the list has loaded, so the listing succeeded and just the download
		// fails.
		Backend.down();
		try {
			CloudScreens.row(list, 0).findViewById(R.id.rl_pb).performClick();
			assertEquals(screen.getString(R.string.download_err), CloudScreens.waitToast());
		} finally {
			Backend.start();
		}
		ImageView icon = (ImageView) CloudScreens.row(list, 0).findViewById(R.id.iv_down);
		// A failed download must leave the row with its not-downloaded icon.
		assertEquals(R.drawable.download_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
