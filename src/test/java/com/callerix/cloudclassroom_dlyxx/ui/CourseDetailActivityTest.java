/*
 * Tests the course detail page. Pages are reached through CoursePage for different accounts. The
 * tests cover joining and dropping a course, checked against the server's user_course list, and
 * the inline video resuming where it stopped. They also cover fullscreen with its unit picker, the
 * exam page, and replies that are not JSON. Some tests replace server routes with handlers
 * returning HTML to force errors. Lifecycle steps go through the ActivityController so that pause,
 * stop and restart happen as on a device.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.view.MyViewPager;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The course page, joined or dropped, its tabs, the exam page and the inline video. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

	/**
	 * Reads a TextView's current text by id.
	 */
	private static String text(CourseDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view with this id shows exactly the given text; used where the page changes
	 * only after a server reply.
	 */
	private static void waitText(final CourseDetailActivity page, final int id, final String text) throws Exception {
		Backend.waitFor(text, new Backend.Condition() {
			@Override
			public boolean holds() {
				return text(page, id).equals(text);
			}
		});
	}

	@Test
	public void joinThenDropTheCourse() throws Exception {
		// The staff account is not enrolled in this course, so the page opens on tab 0 with one
		// learner.
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("staff", "公文写作规范").get());
		assertEquals("公文写作规范", text(page, R.id.tv_other_course_name));
		assertEquals("1人在学", text(page, R.id.person_other_num));
		assertEquals(0, ((MyViewPager) page.findViewById(R.id.id_page_vp)).getCurrentItem());
		assertEquals("王教授", text(page, R.id.tv_introduce_name));
		// The tv button joins; once the reply arrives its label changes to the drop wording.
		page.findViewById(R.id.tv).performClick();
		waitText(page, R.id.tv, "退选该课程");
		assertEquals("2人在学", text(page, R.id.person_other_num));
		// After joining, the learner count goes from 1 to 2 and the pager moves to tab 1.
		assertEquals(1, ((MyViewPager) page.findViewById(R.id.id_page_vp)).getCurrentItem());
		// The server's enrolments for user 301 now include course 1002.
		assertTrue(CoursePage.ask("user_course", "user_id=301").contains("\"course_id\":1002"));

		page.findViewById(R.id.tv).performClick();
		// Dropping first asks for confirmation, and only the positive button sends the drop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(page, R.id.tv, "参加该课程");
		assertEquals("1人在学", text(page, R.id.person_other_num));
		assertFalse(CoursePage.ask("user_course", "user_id=301").contains("\"course_id\":1002"));
	}

	@Test
	public void videoResumesWhereTheLearnerLeftIt() throws Exception {
		ActivityController<CourseDetailActivity> c = CoursePage.open("student", "领导力与团队管理");
		CourseDetailActivity page = CoursePage.shown(c.get());
		// An enrolled student starts on tab 1, the units tab.
		assertEquals(1, ((MyViewPager) page.findViewById(R.id.id_page_vp)).getCurrentItem());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		VideoView video = (VideoView) page.findViewById(R.id.mvideo);
		ShadowVideoView player = shadowOf(video);
		// Row 1's unit plays the file under the course's u11 folder.
		assertTrue(player.getVideoURIString().endsWith("/cs/course/C1001/u11/1.mp4"));
		assertTrue(video.isPlaying());
		// The shadow has no media, so a 40 s duration is set for the time label to have a total.
		player.setDuration(40000);
		video.seekTo(12000);
		// The label is mm:ss of position over duration: 12000 ms gives 00:12 and 40000 ms gives
		// 00:40.
		waitText(page, R.id.tv_current_time, "00:12/00:40");
		page.findViewById(R.id.iv_play).performClick();
		assertFalse(video.isPlaying());
		c.pause().stop();

		c.restart().start().resume();
		// The player is reset to 0, so a position of 12000 after the next click can only come from
		// the place the page kept.
		video.seekTo(0);
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		assertTrue(video.isPlaying());
		assertEquals(12000, video.getCurrentPosition());
	}

	@Test
	public void playAfterLeavingGoesOnFromThePlace() throws Exception {
		ActivityController<CourseDetailActivity> c = CoursePage.open("student", "领导力与团队管理");
		CourseDetailActivity page = CoursePage.shown(c.get());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		VideoView video = (VideoView) page.findViewById(R.id.mvideo);
		shadowOf(video).setDuration(40000);
		video.seekTo(12000);
		page.findViewById(R.id.iv_play).performClick();
		// Runs the queued main-thread work so the pause is handled before the screen stops.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop().restart().start().resume();
		// After coming back, iv_play alone resumes playback without picking the unit again.
		page.findViewById(R.id.iv_play).performClick();
		assertTrue(video.isPlaying());
		assertEquals(12000, video.getCurrentPosition());
		video.seekTo(20000);
		// The time label keeps updating after the resume: 20000 ms gives 00:20.
		waitText(page, R.id.tv_current_time, "00:20/00:40");
	}

	@Test
	public void repliesThatAreNotJsonShowOnlyAToast() throws Exception {
		Intent intent = CoursePage.intent("staff", "公文写作规范");
		CourseDetailActivity page = CoursePage.shown(Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get());
		// Answers with an HTML error page, so any JSON parsing of the reply fails.
		BackendServer.Handler error = new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request request) {
				return BackendServer.Reply.html("<html><body>502 Bad Gateway</body></html>");
			}
		};
		// Both the join call and the course load are routed to the HTML handler.
		Backend.start().route("/cs/device/course!elective.do", error);
		Backend.start().route("/cs/device/course.do", error);
		page.findViewById(R.id.tv).performClick();
		CoursePage.waitToast("请检查网络连接！");
		// The failed join leaves the button on its join wording.
		assertEquals("参加该课程", text(page, R.id.tv));

		// A fresh page whose course load gets HTML shows only the toast, with the join button
		// invisible.
		page = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		CoursePage.waitToast(page.getString(R.string.network_not_available));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv).getVisibility());
	}

	@Test
	public void fullscreenTurnsThePageAndOffersTheOtherUnits() throws Exception {
		ActivityController<CourseDetailActivity> c = CoursePage.open("student", "领导力与团队管理");
		CourseDetailActivity page = CoursePage.shown(c.get());
		page.findViewById(R.id.bg_play).performClick();
		assertTrue(shadowOf((VideoView) page.findViewById(R.id.mvideo)).getVideoURIString().endsWith("/C1001/u11/1.mp4"));
		// Zoom asks for landscape; the change of configuration is then delivered by hand.
		page.findViewById(R.id.iv_zoom).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		Configuration landscape = new Configuration(page.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(landscape);
		// assertSame shows the activity handles the change itself instead of being recreated.
		assertSame(page, c.get());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_full_title).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_detail).getVisibility());

		page.findViewById(R.id.iv_allcourse).performClick();
		// The unit picker is read from the page's popupWindow field.
		ExpandableListView units = (ExpandableListView) page.popupWindow.getContentView().findViewById(R.id.pop_list);
		// The course has two unit groups.
		assertEquals(2, units.getExpandableListAdapter().getGroupCount());
		// Child 0 of group 1 is the first section of the second unit; picking it closes the popup
		// and plays the u21 file.
		units.getExpandableListAdapter().getChildView(1, 0, false, null, units).findViewById(R.id.ll_view).performClick();
		assertFalse(page.popupWindow.isShowing());
		assertTrue(shadowOf((VideoView) page.findViewById(R.id.mvideo)).getVideoURIString().endsWith("/C1001/u21/1.mp4"));
		assertEquals("第1节 领导力与团队管理（2-1）", text(page, R.id.tv_full_title));

		// Back from fullscreen returns to portrait and shows the details again.
		page.findViewById(R.id.iv_full_back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_detail).getVisibility());
	}

	@Test
	public void examButtonOpensTheCourseExam() throws Exception {
		// The exam button is visible for student2 on this course.
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student2", "公文写作规范").get());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_exam).getVisibility());
		page.findViewById(R.id.iv_exam).performClick();
		Intent exam = Sessions.nextActivity();
		assertEquals(LocalWebActivity.class.getName(), exam.getComponent().getClassName());
		LocalWebActivity web = Robolectric.buildActivity(LocalWebActivity.class, exam).setup().get();
		assertEquals("课程考试", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		// The exam page loads the server's exam start URL for course 1002 and user 102.
		assertEquals(Backend.start().baseUrl() + "/cs/device/course_exam!start.do?course_id=1002&user_id=102",
				shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}

	@Test
	public void unknownCourseShowsOnlyAToast() throws Exception {
		// course_id 999 replaces the real course's id in the otherwise valid Intent.
		Intent intent = CoursePage.intent("student", "领导力与团队管理").putExtra("course_id", 999);
		final CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		CoursePage.waitToast(page.getString(R.string.network_not_available));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv).getVisibility());
	}
}
