/*
 * Tests the teaching material and homework share lists: online rows, downloading, the offline tab
 * with its storage bar, opening files, deleting, and failed downloads. Each screen is opened for a
 * training menu item, and rows are read through the list adapter. A download is driven by clicking
 * a row's rl_pb button, then waiting on the status the screen's dbHelper stores for the resource
 * id. Downloaded files are expected in MyApp.ta_getResourceDir under the resource's file name.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Teaching materials and homework shares, online and downloaded (DataManageActivity, DownloadManager). */
@RunWith(RobolectricTestRunner.class)
public class DataManageActivityTest {

	private DataManageActivity open(int item) throws Exception {
		return Sessions.open(DataManageActivity.class, Sessions.trainingItem("student", item));
	}

	private ListView list(DataManageActivity screen) {
		return (ListView) screen.findViewById(R.id.mList);
	}

	private Resource row(DataManageActivity screen, int i) {
		// Adapter items are Resource rows, read by the same index as the list child views the
		// tests click.
		return (Resource) list(screen).getAdapter().getItem(i);
	}

	/** Clicks the row's download button and waits until the file is downloaded. */
	private File download(final DataManageActivity screen, int i) throws Exception {
		final Resource res = row(screen, i);
		list(screen).getChildAt(i).findViewById(R.id.rl_pb).performClick();
		Backend.waitFor("the download", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The wait treats status 3 as finished. The tests also expect 2 after a failed
				// download and 0 after deletion.
				return screen.dbHelper.getDownloadStatus(res.getId()) == 3;
			}
		});
		return new File(MyApp.ta_getResourceDir(), res.getFile_name());
	}

	private void offlineTab(DataManageActivity screen) {
		// Registers 1000 blocks for external storage with 250 free and available, so 750 are used:
		// 75 percent, the value the storage bar is expected to show.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		screen.findViewById(R.id.offline).performClick();
	}

	@Test
	public void aDownloadedHandoutIsListedOfflineAndOpens() throws Exception {
		DataManageActivity screen = open(R.string.item_teach_data);
		assertEquals("教学资料", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, list(screen).getAdapter().getCount());
		assertEquals("领导力讲义", row(screen, 0).getTitle());

		// The second online row opens VideoViewActivity with the row's URL without being
		// downloaded.
		list(screen).getChildAt(1).performClick();
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(row(screen, 1).getUrl(), video.getStringExtra("url"));

		File file = download(screen, 0);
		assertTrue(file.length() > 0);
		offlineTab(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_bottom).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.pb_tv)).getText().toString().startsWith("已下载:"));
		assertEquals(75, ((ProgressBar) screen.findViewById(R.id.pb_size)).getProgress());
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("领导力讲义", row(screen, 0).getTitle());

		list(screen).getChildAt(0).performClick();
		Intent pdf = shadowOf(screen).getNextStartedActivity();
		assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
		// The PDF screen gets a name relative to the resource folder, and that name must resolve
		// to the downloaded file.
		assertEquals(file.getAbsolutePath(), new File(MyApp.ta_getResourceDir(), pdf.getStringExtra("name")).getAbsolutePath());
	}

	@Test
	public void theOfflineTabListsDownloadsWhenTheRefreshFails() throws Exception {
		Intent intent = Sessions.trainingItem("student", R.string.item_teach_data);
		download(Sessions.open(DataManageActivity.class, intent), 0);
		// The earlier download stays. With the backend down, the reopened screen's offline tab
		// must still list it.
		Backend.down();
		DataManageActivity screen = Sessions.open(DataManageActivity.class, intent);
		offlineTab(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_bottom).getVisibility());
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("领导力讲义", row(screen, 0).getTitle());
	}

	@Test
	public void homeworkSharesListTheirOwnCategoryAndAPdfMustBeDownloadedFirst() throws Exception {
		DataManageActivity screen = open(R.string.item_homework_share);
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("第一组研讨报告", row(screen, 0).getTitle());
		list(screen).getChildAt(0).performClick();
		// A homework share that is not yet downloaded shows a toast and starts nothing.
		assertEquals("请先下载", Sessions.lastToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void deletingADownloadAsksFirstAndDropsItFromTheOfflineList() throws Exception {
		DataManageActivity screen = open(R.string.item_teach_data);
		Resource res = row(screen, 0);
		File file = download(screen, 0);
		offlineTab(screen);
		// On the offline tab the same button deletes after a confirm dialog. Idling the main
		// looper lets the delete finish before the checks.
		list(screen).getChildAt(0).findViewById(R.id.rl_pb).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(0, screen.dbHelper.getDownloadStatus(res.getId()));
		assertEquals(0, list(screen).getAdapter().getCount());
	}

	@Test
	public void aFailedDownloadIsReportedAndResumesLater() throws Exception {
		final DataManageActivity screen = open(R.string.item_teach_data);
		final Resource res = row(screen, 1);
		// With the backend down the download fails and the error toast shows. After Backend.start,
		// the same row must download to a non-empty file.
		Backend.down();
		try {
			list(screen).getChildAt(1).findViewById(R.id.rl_pb).performClick();
			Backend.waitFor("the failed download", new Backend.Condition() {
				@Override
				public boolean holds() {
					return screen.dbHelper.getDownloadStatus(res.getId()) == 2;
				}
			});
			assertEquals(screen.getString(R.string.download_err), Sessions.lastToast());
		} finally {
			Backend.start();
		}
		assertTrue(download(screen, 1).length() > 0);
	}
}
