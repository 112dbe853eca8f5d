/*
 * Opens the photo viewer from a tap in the class album and checks several behaviours. A like
 * changes the icon, reaches the stored row and is not sent twice. Only one's own photos show a
 * delete button. Deleting removes the photo locally and lists it in the server's delete_photo
 * data. A like sent before a swipe stays with the photo it was made on. Liking a photo already
 * deleted on the server fails. view finds the grid position by id, page gets the current pager
 * view, and icon reads which drawable resource an ImageView was made from.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** the photo viewer: swipe, like, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

	/** Taps the photo with this id in the album; returns the viewer. */
	static PhotoDetailActivity view(PhotoActivity album, int id) throws Exception {
		GridView grid = PhotoActivityTest.grid(album);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (PhotoActivityTest.photo(grid, i).getId() == id) {
				shadowOf(grid).performItemClick(i);
				// The viewer is built from the Intent the grid tap started on the album.
				return Robolectric.buildActivity(PhotoDetailActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
			}
		}
		// Fails the test if the id is not in the grid.
		throw new AssertionError("no photo " + id);
	}

	/** The page the viewer's adapter shows at the current item. */
	static View page(ViewPager pager) {
		// Asks the adapter for the view at the current item, which must be a View for the cast to
		// hold.
		return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	static int icon(View image) {
		// getCreatedFromResId tells the icons apart: button_bg_dianzan before a like and
		// button_bg_yizan after one, as the tests assert.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLikeIsSentOnceAndStoredAndOnesOwnPhotoIsDeleted() throws Exception {
		PhotoActivity album = PhotoActivityTest.open("student");
		Photo mine = PhotoActivityTest.upload(album, TrainingHome.picture(album, "mine.png"));
		PhotoDetailActivity viewer = view(album, mine.getId());
		assertEquals("上传者：张明", ((TextView) viewer.findViewById(R.id.tv)).getText().toString());
		assertEquals(R.drawable.button_bg_dianzan, icon(viewer.findViewById(R.id.iv_zan)));

		viewer.findViewById(R.id.iv_zan).performClick();
		TrainingHome.waitForToast("点赞成功!");
		assertEquals(R.drawable.button_bg_yizan, icon(viewer.findViewById(R.id.iv_zan)));
		assertEquals(1, viewer.dbHelper.getPhoto(mine.getId()).getZan_count());
		// Opens the database file read-only on its own, to prove the like was written to disk and
		// not only held by the helper.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(viewer.dbHelper.getDbUtils().getDatabase().getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor stored = file.rawQuery("select zan, zan_count from photo where id = " + mine.getId(), null);
		assertTrue(stored.moveToNext());
		// Column 0 is the zan flag and column 1 the count, and both must be 1 after a single like.
		assertEquals(1, stored.getInt(0));
		assertEquals(1, stored.getInt(1));
		stored.close();
		file.close();

		View page = page((ViewPager) viewer.findViewById(R.id.vp_photo));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_delete).getVisibility());
		page.findViewById(R.id.iv_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the deletion with the dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TrainingHome.waitForToast("删除成功!");
		assertTrue(viewer.isFinishing());
		assertNull(viewer.dbHelper.getPhoto(mine.getId()));
		// The regex requires the photo id as a whole word inside the delete_photo array. [^]]*
		// stops the match from reaching past the array's closing bracket.
		assertTrue(TrainingHome.get("/ta/device/photo.action?class_id=1&user_id=101&id=0").matches(
				".*\"delete_photo\":\\[[^]]*\\b" + mine.getId() + "\\b.*"));
	}

	@Test
	public void swipingShowsEachUploaderAndLikeStateAndOnlyOnesOwnPhotosCanBeDeleted() throws Exception {
		PhotoActivity album = PhotoActivityTest.open("student");
		// Photo 1011 is one this test expects to be uploaded by another account, so its page shows
		// no delete button.
		PhotoDetailActivity viewer = view(album, 1011);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_photo);
		assertEquals("上传者：李华", ((TextView) viewer.findViewById(R.id.tv)).getText().toString());
		assertEquals(View.GONE, page(pager).findViewById(R.id.iv_delete).getVisibility());

		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("上传者：张明", ((TextView) viewer.findViewById(R.id.tv)).getText().toString());
		assertEquals(R.drawable.button_bg_yizan, icon(viewer.findViewById(R.id.iv_zan)));
		// The next page belongs to the signed-in account, so its delete button shows.
		assertEquals(View.VISIBLE, page(pager).findViewById(R.id.iv_delete).getVisibility());
		viewer.findViewById(R.id.iv_zan).performClick();
		// That photo is already liked, and tapping the icon again must show no toast at all, so no
		// second like is sent.
		assertNull(ShadowToast.getLatestToast());

		// Jumps to the first page without animation before dragging.
		pager.setCurrentItem(0, false);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Dragging right from x 100 to x 200 asks for a page before the first, which shows the
		// first_page toast.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		assertEquals(viewer.getString(R.string.first_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLikeStaysWithItsPhotoWhenTheViewerSwipesOn() throws Exception {
		PhotoDetailActivity viewer = view(PhotoActivityTest.open("student"), 1011);
		viewer.findViewById(R.id.iv_zan).performClick();
		((ViewPager) viewer.findViewById(R.id.vp_photo)).setCurrentItem(2);
		TrainingHome.waitForToast("点赞成功!");
		assertEquals(1, viewer.dbHelper.getPhoto(1011).getZan());
		// Photo 1009 is not liked, so the reply did not go to the page now shown.
		assertEquals(0, viewer.dbHelper.getPhoto(1009).getZan());
		// The icon now reflects the current page, which has no like.
		assertEquals(R.drawable.button_bg_dianzan, icon(viewer.findViewById(R.id.iv_zan)));
	}

	@Test
	public void aLikeOfAPhotoDeletedElsewhereFails() throws Exception {
		PhotoActivity album = PhotoActivityTest.open("student");
		Photo mine = PhotoActivityTest.upload(album, TrainingHome.picture(album, "deleted.png"));
		PhotoDetailActivity viewer = view(album, mine.getId());
		// Deletes on the server after the viewer has opened, so the local row still exists when
		// the like is sent.
		TrainingHome.get("/ta/device/photo!delete.action?class_id=1&user_id=101&photo_id=" + mine.getId());
		viewer.findViewById(R.id.iv_zan).performClick();
		TrainingHome.waitForToast("点赞失败!");
		assertEquals(R.drawable.button_bg_dianzan, icon(viewer.findViewById(R.id.iv_zan)));
		// After the failure the icon and the stored flag both stay unliked.
		assertEquals(0, viewer.dbHelper.getPhoto(mine.getId()).getZan());
	}
}
