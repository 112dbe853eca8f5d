/*
 * Exercises the photo and video albums reached from the settings screen. A camera result is saved
 * as a file in the album directory and as a database row, shown in the grid, and opened in a
 * viewer or player. An entry is removed either by edit-mode deletion or once its file is gone. No
 * camera runs: each test reads the output path from the capture intent, writes a PNG there itself
 * or leaves it empty, and delivers RESULT_OK with no data. Other tests cover recreation between
 * capture and result, and videos with or without duration metadata.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.db.MyDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** My photos and videos, taken with the camera, opened or played, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaActivityTest {

	/**
	 * MyApp.login is static and is set by the login in open, so it is cleared after each test.
	 */
	@After
	public void logout() {
		MyApp.login = null;
	}

	/** The settings' photo or video icon. */
	private ActivityController<MultimediaActivity> open(int icon) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		main.findViewById(R.id.iv_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
		Gallery.mediaStore();
		set.findViewById(icon).performClick();
		return Robolectric.buildActivity(MultimediaActivity.class, Sessions.nextActivity()).setup();
	}

	/** Taps the camera icon; the camera writes a file (or not) and answers OK. Returns the file. */
	private static File capture(MultimediaActivity album, boolean write) throws Exception {
		album.findViewById(R.id.iv_group).performClick();
		Intent camera = Sessions.nextActivity();
		// The file path is the one the album put into EXTRA_OUTPUT.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (write) {
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The result carries null data, so the album has only its own stored path to find the
		// capture.
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		return file;
	}

	private static GridView grid(MultimediaActivity album) {
		// The pull-to-refresh wrapper holds the real GridView, whose adapter lists the entries.
		return ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
	}

	@Test
	public void takenPhotoIsListedOpenedAndDeleted() throws Exception {
		MultimediaActivity album = open(R.id.iv_photo).get();
		assertEquals(album.getString(R.string.photo_album), ((TextView) album.findViewById(R.id.tv_title)).getText().toString());
		File photo = capture(album, true);
		assertEquals(new File(MyApp.getPhotoDir()), photo.getParentFile());
		GridView grid = grid(album);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, album.findViewById(R.id.tv_edit).getVisibility());
		shadowOf(grid).performItemClick(0);
		Intent viewer = Sessions.nextActivity();
		assertEquals(PhotoDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets type 1 and the entry list, whose first title is the photo's file name.
		assertEquals(1, viewer.getIntExtra("type", 0));
		assertEquals(photo.getName(), ((MyMultimedia) ((List<?>) viewer.getSerializableExtra("listPhoto")).get(0)).getTitle());
		// Edit mode makes the next tap select the cell instead of opening it, so the delete icon
		// and its confirm dialog remove that entry.
		album.findViewById(R.id.tv_edit).performClick();
		shadowOf(grid).performItemClick(0);
		album.findViewById(R.id.iv_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The removal is checked after the looper idles, against the grid, the file and the stored
		// list alike.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(photo.exists());
		assertTrue(MyDbHelper.getInstance(album).getMyMediaList(3).isEmpty());
	}

	@Test
	public void recordedVideoShowsItsLengthAndPlaysFromItsFile() throws Exception {
		MultimediaActivity album = open(R.id.iv_video).get();
		assertEquals(album.getString(R.string.video_album), ((TextView) album.findViewById(R.id.tv_title)).getText().toString());
		album.findViewById(R.id.iv_group).performClick();
		Intent camera = Sessions.nextActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Registers a duration of 65432 ms for the output path before the result arrives, so the
		// album can read it; 65432 ms is 65 whole seconds, shown as 01:05.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "65432");
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		GridView grid = grid(album);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("01:05", ((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());
		shadowOf(grid).performItemClick(0);
		Intent play = Sessions.nextActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertFalse(play.getBooleanExtra("resource", true));
		assertEquals(video.getName(), play.getStringExtra("title"));
		assertEquals(video.getPath(), play.getStringExtra("url"));
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
		assertEquals(video.getName(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		VideoView view = (VideoView) player.findViewById(R.id.mVideo);
		assertEquals(video.getPath(), shadowOf(view).getVideoURIString());
		// The player starts playing on its own; iv_play then toggles pause and start, and the
		// position set by seekTo survives both.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		view.seekTo(5000);
		player.findViewById(R.id.iv_play).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		player.findViewById(R.id.iv_play).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		assertEquals(5000, view.getCurrentPosition());
	}

	@Test
	public void photoTakenWhileTheAlbumWasRecreatedIsKept() throws Exception {
		ActivityController<MultimediaActivity> controller = open(R.id.iv_photo);
		controller.get().findViewById(R.id.iv_group).performClick();
		// The output path is chosen by the instance that recreate then replaces, and the photo is
		// written only afterwards.
		File photo = new File(((Uri) Sessions.nextActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		controller.recreate();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Request code 1 is passed directly because the old instance started the camera intent;
		// the new instance must still resolve the chosen path and store the photo.
		shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(photo.getName(), MyDbHelper.getInstance(controller.get()).getMyMediaList(3).get(0).getTitle());
		assertEquals(1, grid(controller.get()).getAdapter().getCount());
	}

	@Test
	public void videoWithoutALengthStillShowsItsCell() throws Exception {
		MultimediaActivity album = open(R.id.iv_video).get();
		capture(album, true);
		GridView grid = grid(album);
		View cell = grid.getAdapter().getView(0, null, grid);
		// With no duration registered, the cell shows an empty duration text rather than failing.
		assertEquals("", ((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());
	}

	@Test
	public void entryWhoseFileVanishedIsDroppedOnReturn() throws Exception {
		ActivityController<MultimediaActivity> controller = open(R.id.iv_photo);
		MultimediaActivity album = controller.get();
		// The file is deleted right after capture while its entry stays listed; the restart cycle
		// must then drop the entry from both the grid and the database.
		assertTrue(capture(album, true).delete());
		assertEquals(1, grid(album).getAdapter().getCount());
		controller.pause().stop().restart().start().resume();
		assertEquals(0, grid(album).getAdapter().getCount());
		assertTrue(MyDbHelper.getInstance(album).getMyMediaList(3).isEmpty());
	}
}
