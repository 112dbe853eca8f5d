/*
 * Tests the photo viewer opened from the student's class album. newest opens the viewer on grid
 * position 0 once the first page is shown. page builds the pager page for a position, so per-photo
 * views such as the delete button can be reached. The tests cover liking another member's photo
 * once and then swiping, deleting one's own photo after confirming, and a like that fails because
 * the photo was deleted on the server meanwhile.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Album viewer: swipe, like another's photo once, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

	/** The viewer opened on the newest photo of the student's class album. */
	private static PhotoDetailActivity newest() throws Exception {
		PhotoActivity album = PhotoActivityTest.classAlbum("student", 0);
		GridView grid = PhotoActivityTest.grid(album);
		PhotoActivityTest.shows(grid, Math.min(20, PhotoActivityTest.server("cls-1", 101).length()));
		shadowOf(grid).performItemClick(0);
		return CloudScreens.open(PhotoDetailActivity.class, shadowOf(album).getNextStartedActivity());
	}

	/** The page the viewer shows for this position. */
	private static View page(PhotoDetailActivity viewer, int position) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_photo);
		// instantiateItem gives the page's view for that position, so its child views can be read
		// without scrolling the pager.
		return (View) pager.getAdapter().instantiateItem(pager, position);
	}

	@Test
	public void anotherMembersPhotoIsLikedOnceAndSwipingShowsEachUploader() throws Exception {
		// The teacher (201) uploads, so the newest photo belongs to someone other than the viewing
		// student.
		CloudScreens.upload(201, "cls-1", 1);
		PhotoDetailActivity viewer = newest();
		int id = PhotoActivityTest.server("cls-1", 101).getJSONObject(0).getInt("id");
		assertEquals("上传者：陈老师", ((TextView) viewer.findViewById(R.id.tv)).getText().toString());
		// Another member's photo shows no delete button.
		assertEquals(View.GONE, page(viewer, 0).findViewById(R.id.iv_delete).getVisibility());
		ImageView zan = (ImageView) viewer.findViewById(R.id.iv_zan);
		// The like icon is identified by the drawable resource it was created from: the unliked
		// image before the tap, the liked image after it.
		assertEquals(R.drawable.button_bg_dianzan, shadowOf(zan.getDrawable()).getCreatedFromResId());
		zan.performClick();
		assertEquals("点赞成功!", CloudScreens.waitToast());
		assertEquals(R.drawable.button_bg_yizan, shadowOf(zan.getDrawable()).getCreatedFromResId());
		JSONObject photo = PhotoActivityTest.server("cls-1", 101).getJSONObject(0);
		assertEquals(id, photo.getInt("id"));
		assertEquals(1, photo.getInt("zan"));
		assertEquals(1, photo.getInt("zan_count"));
		// A second tap shows no toast and leaves zan_count at 1, so the user's repeated like is
		// not sent or counted.
		int toasts = ShadowToast.shownToastCount();
		zan.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, PhotoActivityTest.server("cls-1", 101).getJSONObject(0).getInt("zan_count"));

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_photo);
		pager.setCurrentItem(1);
		// Pager position 1 matches the server's second photo, so the uploader caption follows the
		// swipe.
		String uploader = PhotoActivityTest.server("cls-1", 101).getJSONObject(1).getString("realname");
		assertEquals("上传者：" + uploader, ((TextView) viewer.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void ownPhotoIsDeletedAfterConfirmingAndLeavesTheAlbum() throws Exception {
		CloudScreens.upload(101, "cls-1", 1);
		// The controller is kept so the album can later be paused, stopped and restarted.
		ActivityController<PhotoActivity> album = Robolectric.buildActivity(PhotoActivity.class,
				CloudScreens.tile(CloudScreens.classPage("student", 0), 1)).setup();
		GridView grid = PhotoActivityTest.grid(album.get());
		int shown = Math.min(20, PhotoActivityTest.server("cls-1", 101).length());
		PhotoActivityTest.shows(grid, shown);
		int id = PhotoActivityTest.server("cls-1", 101).getJSONObject(0).getInt("id");
		shadowOf(grid).performItemClick(0);
		PhotoDetailActivity viewer = CloudScreens.open(PhotoDetailActivity.class, shadowOf(album.get()).getNextStartedActivity());
		View delete = page(viewer, 0).findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功!", CloudScreens.waitToast());
		assertTrue(viewer.isFinishing());
		String server = CloudScreens.ask("photo", "relation_id=cls-1&id=0&count=99&type=2&user_id=101");
		// The id is matched with its trailing comma, so removing photo 5 is not hidden by a photo
		// 50 in the list.
		assertFalse(server.contains("\"id\":" + id + ","));
		// The deleted id must appear in the server's delete_photo list.
		assertTrue(new JSONObject(server).getJSONArray("delete_photo").toString().contains(String.valueOf(id)));
		// After the restart the grid must hold one photo fewer than it showed, and its first photo
		// must no longer be the deleted one.
		album.pause().stop().restart();
		assertEquals(shown - 1, grid.getAdapter().getCount());
		assertTrue(((Photo) grid.getAdapter().getItem(0)).getId() != id);
	}

	@Test
	public void likingAPhotoDeletedMeanwhileFails() throws Exception {
		CloudScreens.upload(102, "cls-1", 1);
		PhotoDetailActivity viewer = newest();
		int id = PhotoActivityTest.server("cls-1", 101).getJSONObject(0).getInt("id");
		// The uploader (102) deletes the photo on the server while the viewer is still open on it;
		// the endpoint answers "1".
		assertEquals("1", CloudScreens.ask("photo!delete", "relation_id=cls-1&user_id=102&photo_id=" + id));
		ImageView zan = (ImageView) viewer.findViewById(R.id.iv_zan);
		zan.performClick();
		assertEquals("点赞失败!", CloudScreens.waitToast());
		// After the failed like, the icon stays on the unliked image.
		assertEquals(R.drawable.button_bg_dianzan, shadowOf(zan.getDrawable()).getCreatedFromResId());
	}
}
