/*
 * Opens the class album through the training home screens and waits for at least three photos and
 * no loading dialog. It then checks the like labels, newest-first order, and uploads. Shared
 * helpers unwrap the grid from its pull-to-refresh wrapper, read photos by position, drive a
 * pull-down with synthetic touches, and upload a path as if the picker had returned it.
 * PhotoDetailActivityTest reuses them. The tests also cover a photo deleted on the server
 * vanishing after a refresh, and a refresh ending even when the backend is down.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Photo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** the class album: browse, refresh, upload picked photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	static GridView grid(Activity album) {
		// The grid sits inside the pull-to-refresh wrapper, and getRefreshableView returns the
		// inner GridView.
		return ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
	}

	static Photo photo(GridView grid, int position) {
		return (Photo) grid.getAdapter().getItem(position);
	}

	/** Drags the grid down from its top, lets go and waits for the refresh to end. */
	static void refresh(final PullToRefreshGridView view) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Touch points 20 ms apart: down at y 10, moves to 40, 80 and 400, then up at 400. The
		// 390-pixel drag from the top must be long enough to start a refresh, as the next assert
		// checks.
		int[] ys = { 10, 40, 80, 400, 400 };
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is ACTION_DOWN, the last index is ACTION_UP, and every index between is
			// ACTION_MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		assertTrue(view.isRefreshing());
		Backend.waitFor("the refresh", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !view.isRefreshing();
			}
		});
	}

	/** Waits until the album shows the class photos with their like counts. */
	static PhotoActivity open(String user) throws Exception {
		final PhotoActivity album = TrainingHome.screen(user, R.string.item_class_album, PhotoActivity.class);
		final GridView grid = grid(album);
		Backend.waitFor("the class photos", new Backend.Condition() {
			@Override
			public boolean holds() {
				// Waits for at least three photos and a dismissed loading dialog, which this test
				// takes as the point where the like counts are in.
				return grid.getAdapter().getCount() >= 3 && !album.dialog_loading.isShowing();
			}
		});
		return album;
	}

	/** Uploads a picture as the picker returns it; returns the new photo once the grid shows it and its like counts are in. */
	static Photo upload(final PhotoActivity album, String path) throws Exception {
		// The grid is newest-first, so a larger id at position 0 than this one marks the upload.
		final int newest = photo(grid(album), 0).getId();
		album.findViewById(R.id.iv_group).performClick();
		Intent request = shadowOf(album).getNextStartedActivityForResult().intent;
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		// Returns the picker result as RESULT_OK with a single path in the "photo_path" list.
		shadowOf(album).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_path", paths));
		Backend.waitFor("the uploaded photo, its likes loaded", new Backend.Condition() {
			@Override
			public boolean holds() {
				return photo(grid(album), 0).getId() > newest && !album.dialog_loading.isShowing();
			}
		});
		return photo(grid(album), 0);
	}

	@Test
	public void theAlbumShowsTheClassPhotosAndAPickedPictureIsUploaded() throws Exception {
		final PhotoActivity album = open("student");
		GridView grid = grid(album);
		assertEquals("班级相册", ((TextView) album.findViewById(R.id.tv_title)).getText().toString());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView likes = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_zan);
			assertEquals("赞 " + photo(grid, i).getZan_count(), likes.getText().toString());
			// Each id must be strictly smaller than the one before it, so the grid is in
			// descending id order.
			assertTrue(i == 0 || photo(grid, i - 1).getId() > photo(grid, i).getId());
		}
		final int shown = grid.getAdapter().getCount();
		String picture = TrainingHome.picture(album, "album.png");
		TrainingHome.picture(album, "untaken.png");

		album.findViewById(R.id.iv_group).performClick();
		TrainingHome.pick(album, 0, 1, 1);
		Backend.waitFor("the upload", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The upload counts as done only when the success toast has shown and the grid has
				// grown.
				return "上传成功".equals(TrainingHome.toast()) && grid(album).getAdapter().getCount() > shown;
			}
		});
		assertEquals(shown + 1, grid.getAdapter().getCount());
		Photo uploaded = photo(grid, 0);
		assertEquals(101, uploaded.getUser_id());
		assertEquals("张明", uploaded.getRealname());
		// The picked picture stays on disk, while the file at the first entry of listPhoto must no
		// longer exist.
		assertTrue(new File(picture).exists());
		assertFalse(new File(album.listPhoto.get(0)).exists());
	}

	@Test
	public void aPullDownDropsAPhotoDeletedElsewhere() throws Exception {
		PhotoActivity album = open("student");
		Photo mine = upload(album, TrainingHome.picture(album, "gone.png"));
		// Deletes the photo on the server directly, which answers "1". Only a refresh can then
		// make the album notice.
		assertEquals("1", TrainingHome.get("/ta/device/photo!delete.action?class_id=1&user_id=101&photo_id=" + mine.getId()));
		refresh((PullToRefreshGridView) album.findViewById(R.id.gv_photo));
		for (int i = 0; i < grid(album).getAdapter().getCount(); i++) {
			assertFalse(photo(grid(album), i).equals(mine));
		}
		// The refresh also removes the photo from the local store, not just from the grid.
		assertEquals(null, album.dbHelper.getPhoto(mine.getId()));
	}

	@Test
	public void aFailedPullDownEndsTheRefresh() throws Exception {
		PullToRefreshGridView view = (PullToRefreshGridView) open("student").findViewById(R.id.gv_photo);
		Backend.down();
		try {
			// refresh itself asserts that the refreshing state ends, so this passes only if a
			// failed request still ends the refresh.
			refresh(view);
		} finally {
			Backend.start();
		}
	}
}
