/*
 * Exercises the album screen against the backend. The tests cover the first load of at most 20
 * photos in server order, opening the viewer, picking a device picture and uploading it, pull-down
 * refresh for new photos and likes, pull-up paging, an empty album, and a failed refresh. The
 * static helpers are shared with PhotoDetailActivityTest: classAlbum opens tile 1 of a class page,
 * grid unwraps the refreshable grid, shows polls for an exact adapter count, and server reads the
 * album as the backend lists it for a user.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Gallery;
import com.callerix.cloudclassroom_dlyxx.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Album: browse, refresh, more, upload picked pictures. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	/**
	 * i selects which of the user's class pages to use; tile 1 on it is the album.
	 */
	static PhotoActivity classAlbum(String user, int i) throws Exception {
		return CloudScreens.open(PhotoActivity.class, CloudScreens.tile(CloudScreens.classPage(user, i), 1));
	}

	static GridView grid(PhotoActivity album) {
		return ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
	}

	/** Waits until the album shows n photos. */
	static void shows(final GridView grid, final int n) throws Exception {
		// The count must be equal, not merely reached, so a grid that overshoots n never satisfies
		// the wait.
		Backend.waitFor(n + " photos", new Backend.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter().getCount() == n;
			}
		});
	}

	/** The album as the server lists it for this user, newest first. */
	static JSONArray server(String relation, int user) throws Exception {
		// The query starts at id 0 and asks for 99 photos, so its length is taken as the album's
		// full size. The tests compare it with min(20, length) for the first page.
		return new JSONObject(CloudScreens.ask("photo", "relation_id=" + relation + "&id=0&count=99&type=2&user_id=" + user)).getJSONArray("photo");
	}

	@Test
	public void classAlbumShowsItsPhotosNewestFirst() throws Exception {
		PhotoActivity album = classAlbum("student", 0);
		assertEquals("班级相册", ((TextView) album.findViewById(R.id.tv_title)).getText().toString());
		GridView grid = grid(album);
		JSONArray photos = server("cls-1", 101);
		// The first page is capped at 20: 7 photos on the server show 7, and 25 show 20.
		shows(grid, Math.min(20, photos.length()));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertEquals(photos.getJSONObject(i).getString("realname"), CloudScreens.text(grid, i, R.id.tv_name));
			assertEquals("赞 " + photos.getJSONObject(i).getInt("zan_count"), CloudScreens.text(grid, i, R.id.tv_zan));
		}
		shadowOf(grid).performItemClick(0);
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(0, viewer.getIntExtra("position", -1));
		assertEquals("cls-1", viewer.getStringExtra("relation_id"));
		// The viewer must receive grid position 0, the album's relation id and the id of the
		// server's first photo.
		assertEquals(photos.getJSONObject(0).getInt("id"), viewer.getIntExtra("id", 0));
	}

	@Test
	public void picturesPickedOnTheDeviceAreUploadedAndShownFirst() throws Exception {
		File b = Gallery.picture("b");
		// Two device pictures, a and b, are put in the media store; b is kept so the returned path
		// can be checked against it.
		Gallery.mediaStore(Gallery.picture("a"), b);
		PhotoActivity album = classAlbum("student", 0);
		GridView grid = grid(album);
		int before = server("cls-1", 101).length();
		shows(grid, Math.min(20, before));
		album.findViewById(R.id.iv_group).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);

		SelectPicActivity picker = CloudScreens.open(SelectPicActivity.class, pick.intent);
		GridView pictures = (GridView) picker.findViewById(R.id.gv_pic);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping index 1 selects b, and the confirm label then shows one selection.
		shadowOf(pictures).performItemClick(1);
		assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.tv_right)).getText().toString());
		picker.findViewById(R.id.tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(b.getPath(), picked.getStringArrayListExtra("photo_path").get(0));

		// The picker's result is delivered to the album as the answer to the request-code-3 pick,
		// which starts the upload.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("上传成功", CloudScreens.waitToast());
		JSONArray after = server("cls-1", 101);
		assertEquals(before + 1, after.length());
		assertEquals(101, after.getJSONObject(0).getInt("user_id"));
		// The grid grows by exactly one. For example, 20 shown become 21, so the upload is
		// prepended and nothing is dropped.
		shows(grid, Math.min(20, before) + 1);
		assertEquals("张明", CloudScreens.text(grid, 0, R.id.tv_name));
		assertEquals(after.getJSONObject(0).getInt("id"), ((com.callerix.cloudclassroom_dlyxx.bean.Photo) grid.getAdapter().getItem(0)).getId());
	}

	@Test
	public void pullDownShowsNewPhotosAndNewLikes() throws Exception {
		// User 102 uploads first, so the newest photo belongs to another user and starts with no
		// likes.
		CloudScreens.upload(102, "cls-1", 1);
		PhotoActivity album = classAlbum("student", 0);
		GridView grid = grid(album);
		int before = Math.min(20, server("cls-1", 101).length());
		shows(grid, before);
		assertEquals("赞 0", CloudScreens.text(grid, 0, R.id.tv_zan));
		int liked = server("cls-1", 101).getJSONObject(0).getInt("id");
		// User 201 likes that newest photo and then uploads a newer one. After the pull-down, the
		// new photo is at row 0 and the liked photo moves to row 1 with one like.
		assertEquals("1", CloudScreens.ask("photo!zan", "relation_id=cls-1&user_id=201&photo_id=" + liked));
		CloudScreens.upload(201, "cls-1", 1);
		CloudScreens.pull((PullToRefreshGridView) album.findViewById(R.id.gv_photo), false);
		shows(grid, before + 1);
		assertEquals("陈老师", CloudScreens.text(grid, 0, R.id.tv_name));
		final GridView g = grid;
		Backend.waitFor("the new like", new Backend.Condition() {
			@Override
			public boolean holds() {
				return CloudScreens.text(g, 1, R.id.tv_zan).equals("赞 1");
			}
		});
	}

	@Test
	public void pullUpLoadsOlderPhotosFromTheServerThenFromTheDevice() throws Exception {
		// 21 uploads to grp-2 give more than one page of 20, so a pull-up has older photos to
		// load.
		CloudScreens.upload(103, "grp-2", 21);
		int all = server("grp-2", 103).length();
		GoGroupActivity hub = CloudScreens.groupHub("student3", "读书会");
		hub.findViewById(R.id.liner2).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		PhotoActivity album = CloudScreens.open(PhotoActivity.class, intent);
		shows(grid(album), 20);
		CloudScreens.pull((PullToRefreshGridView) album.findViewById(R.id.gv_photo), true);
		// A pull-up adds the next page, for at most 40 in total.
		shows(grid(album), Math.min(40, all));

		// A second album opened from the same intent must reach the same count after its own
		// pull-up.
		PhotoActivity again = CloudScreens.open(PhotoActivity.class, intent);
		shows(grid(again), 20);
		CloudScreens.pull((PullToRefreshGridView) again.findViewById(R.id.gv_photo), true);
		shows(grid(again), Math.min(40, all));
	}

	@Test
	public void pullUpOnAnEmptyAlbumKeepsItEmpty() throws Exception {
		// The teacher's second class page is for cls-2, which has no photos, as the next line
		// asserts.
		PhotoActivity album = classAlbum("teacher", 1);
		assertEquals(0, server("cls-2", 201).length());
		CloudScreens.pull((PullToRefreshGridView) album.findViewById(R.id.gv_photo), true);
		// A count of 0 already holds before the pull-up runs, so the sleep gives the pull-up time
		// to act before the wait can pass.
		Thread.sleep(300);
		shows(grid(album), 0);
		assertTrue(!album.isFinishing());
	}

	@Test
	public void aPullDownThatFailsEndsTheRefresh() throws Exception {
		PhotoActivity album = classAlbum("student", 0);
		shows(grid(album), Math.min(20, server("cls-1", 101).length()));
		PullToRefreshGridView view = (PullToRefreshGridView) album.findViewById(R.id.gv_photo);
		// With the backend down, the pull-down request fails. settle lets that failure play out,
		// and the refresh indicator must then be off.
		Backend.down();
		CloudScreens.pull(view, false);
		Backend.settle("the failed refresh");
		assertFalse(view.isRefreshing());
	}
}
