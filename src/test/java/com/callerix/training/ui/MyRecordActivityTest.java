/*
 * Opens the voice-memo screen from settings as student2 and records through Robolectric's shadow
 * recorder. It then checks the stored row, its list entry, playback through ShadowMediaPlayer, and
 * deletion. record returns the newest type-1 row. delete is shared with the notes tests: it clicks
 * a row's delete button and confirms in the latest dialog. playing reads a row's playback
 * indicator from a freshly built row view. The second test makes the player throw on the memo's
 * path and expects a failure toast.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Voice memos recorded, stored, played and deleted (the recorder and player are Robolectric's). */
@RunWith(RobolectricTestRunner.class)
public class MyRecordActivityTest {

	@After
	public void logout() {
		// Resets the static login so the next test starts without a session.
		MyApp.login = null;
	}

	/** The settings' recording icon. */
	private static MyRecordActivity open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		main.findViewById(R.id.iv_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
		set.findViewById(R.id.iv_record).performClick();
		return Robolectric.buildActivity(MyRecordActivity.class, Sessions.nextActivity()).setup().get();
	}

	/** Records for a little over a second; returns the newest memo. */
	private static MyMultimedia record(MyRecordActivity memos) throws Exception {
		memos.findViewById(R.id.iv_group).performClick();
		// Tapping iv_group starts recording: the title switches and the save button appears.
		assertEquals("正在录音…", ((TextView) memos.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, memos.findViewById(R.id.iv_save).getVisibility());
		// Sleeps 1100 ms of real time, so the saved duration comes out as 1 second, matching the
		// later checks of "1" and "00:01".
		Thread.sleep(1100);
		memos.findViewById(R.id.iv_save).performClick();
		assertEquals("我的录音", ((TextView) memos.findViewById(R.id.tv_title)).getText().toString());
		// Takes index 0 of the type-1 list as the memo just saved, so that list must put the
		// newest first.
		return MyDbHelper.getInstance(memos).getMyMediaList(1).get(0);
	}

	/** Slides out the row's delete button, taps it and confirms in the action sheet. */
	static void delete(ListView list, int position) {
		// Builds the row fresh with getView and clicks its delete button, which is expected to
		// open a dialog.
		list.getAdapter().getView(position, null, list).findViewById(R.id.delete_action).performClick();
		ArrayList<View> found = new ArrayList<View>();
		// Finds views labelled 删除 in the newest dialog's window. If none is found, get(0) throws
		// IndexOutOfBoundsException.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static boolean playing(ListView list, int position) {
		// The gif view being visible is the playback indicator. The row is rebuilt on each call,
		// so it reflects the adapter's current state.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.gif).getVisibility() == View.VISIBLE;
	}

	@Test
	public void memoIsStoredListedPlayedAndDeleted() throws Exception {
		MyRecordActivity memos = open();
		ListView list = (ListView) memos.findViewById(R.id.mList);
		int before = list.getAdapter().getCount();
		MyMultimedia memo = record(memos);
		// The file name must be exactly fourteen digits followed by .amr.
		assertTrue(memo.getTitle().matches("\\d{14}\\.amr"));
		assertEquals("1", memo.getDuration());
		// The memo is stored under user id 102, the id this test expects for student2.
		assertEquals(Integer.valueOf(102), memo.getUser_id());
		// The list grows by exactly one, so saving adds a single row.
		assertEquals(before + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(memo.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("00:01", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		// Builds the same path the activity is expected to hand to the player: the record
		// directory plus the memo title.
		final String path = new File(MyApp.getRecordDir(), memo.getTitle()).getPath();
		// Registers that path with the shadow player as a 1000 ms clip with no preparation delay,
		// so playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the MediaPlayer the activity makes, since the test has no
		// other reference to it.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
				player[0] = created;
			}
		});
		shadowOf(list).performItemClick(0);
		assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isPlaying());
		assertTrue(playing(list, 0));
		// Tapping the same row a second time stops playback.
		shadowOf(list).performItemClick(0);
		assertTrue(!playing(list, 0));
		delete(list, 0);
		assertEquals(before, list.getAdapter().getCount());
		assertEquals(null, MyDbHelper.getInstance(memos).getMyMultimedia(memo.getUuid()));
	}

	@Test
	public void memoWhoseFileCannotBeReadSaysPlayFailed() throws Exception {
		MyRecordActivity memos = open();
		MyMultimedia memo = record(memos);
		// addException makes setting this path as the data source throw IOException, which drives
		// the failure path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(MyApp.getRecordDir(), memo.getTitle()).getPath()), new IOException());
		ListView list = (ListView) memos.findViewById(R.id.mList);
		shadowOf(list).performItemClick(0);
		// The failure shows as a custom toast whose R.id.message view holds 播放失败.
		assertTrue(ShadowToast.showedCustomToast("播放失败", R.id.message));
		assertTrue(!playing(list, 0));
	}
}
