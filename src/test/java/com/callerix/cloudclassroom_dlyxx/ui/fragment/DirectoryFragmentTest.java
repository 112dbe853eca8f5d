/*
 * Robolectric tests for the Directory tab of a course page. The tab downloads a unit's courseware
 * into MyApp.getCoursePathDir, queues and cancels downloads, deletes a course's downloads, and
 * opens a unit by its type: video in the page, audio in StudyCourseActivity, PDF in PDFActivity.
 * Each test opens CourseDetailActivity through CoursePage, clicks a row's rl_pb download button or
 * ll_View area, then follows the status MyDbHelper keeps per course_sco_id. waitStatus polls that
 * status because it changes after the click has returned. The statuses seen are 0 after cancel or
 * delete, 1 for a queued download, 2 or 3 right after starting, 5 when finished and 6 after a
 * failed unzip.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Download_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CoursePage;
import com.callerix.cloudclassroom_dlyxx.ui.PDFActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyCourseActivity;
import com.callerix.training.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Courseware downloads in the Directory tab and opening a unit by its courseware type. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryFragmentTest {

	/**
	 * Polls through Backend.waitFor until the stored status of sco equals status; sco ids join
	 * course id and unit, such as 1001_sco12, and the text names the wait.
	 */
	private static void waitStatus(final MyDbHelper db, final String sco, final int status) throws Exception {
		Backend.waitFor(sco + " in status " + status, new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.DownloadStatus(sco) == status;
			}
		});
	}

	/** The stand-in answers the data file at this path with this status and body. */
	private static void dataFile(String path, final int status, final byte[] body) throws Exception {
		// Routes path on the running backend to a handler that answers every request with the same
		// status and body under an application/zip type, so a test can serve a data file that is
		// not a zip or an empty 204 reply.
		Backend.start().route(path, new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request request) {
				return BackendServer.Reply.status(status, "application/zip", body);
			}
		});
	}

	private static int icon(View row) {
		// Reads which drawable resource the row's download icon was created from, so tests can
		// tell download_del from download_wait.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_down)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void downloadAVideoUnitAndPlayItFromTheDevice() throws Exception {
		// Before any download the summary reads 0MB downloaded with 0 B free.
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "领导力与团队管理").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		assertEquals("本课程已下载0MB,可用空间0 B", ((TextView) page.findViewById(R.id.tv_downloaded)).getText().toString());
		// Row 2 of course 1001 is unit u12; its status is 3 right after the click, before the
		// transfer ends.
		CoursePage.row(page, 2).findViewById(R.id.rl_pb).performClick();
		assertEquals(3, db.DownloadStatus("1001_sco12"));
		// Status 5 marks the end of the transfer: the file then has bytes and the stored progress
		// is exactly 1.
		waitStatus(db, "1001_sco12", 5);
		File video = new File(MyApp.getCoursePathDir("C1001", "u12"), "1.mp4");
		assertTrue(video.length() > 0);
		assertEquals(1f, db.get_Download_Course("1001_sco12").getProgress(), 0f);
		CoursePage.idle();
		// The row is fetched again after idling so its icon, size and the course summary reflect
		// the finished download.
		View row = CoursePage.row(page, 2);
		assertEquals(R.drawable.download_del, icon(row));
		assertFalse(((TextView) row.findViewById(R.id.tv_size)).getText().toString().isEmpty());
		assertTrue(((TextView) page.findViewById(R.id.tv_downloaded)).getText().toString().startsWith("本课程已下载1"));

		// With the file on the device, tapping the row plays it in the page's VideoView from its
		// absolute local path.
		row.findViewById(R.id.ll_View).performClick();
		assertEquals(video.getAbsolutePath(), shadowOf((VideoView) page.findViewById(R.id.mvideo)).getVideoURIString());
	}

	@Test
	public void aSecondDownloadWaitsForTheFirst() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "领导力与团队管理").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		// Rows 4 and 5 are units sco21 and sco22; clicking the second while the first runs leaves
		// it at status 1.
		View first = CoursePage.row(page, 4);
		View second = CoursePage.row(page, 5);
		first.findViewById(R.id.rl_pb).performClick();
		second.findViewById(R.id.rl_pb).performClick();
		assertEquals(1, db.DownloadStatus("1001_sco22"));
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.elv_list);
		// Child 1 of group 1 is the same unit as row 5; the view is taken from the adapter so it
		// is bound afresh and shows the download_wait icon.
		assertEquals(R.drawable.download_wait, icon(list.getExpandableListAdapter().getChildView(1, 1, false, null, list)));
		// The queued unit reaches 5 only after the first, and its own file is written.
		waitStatus(db, "1001_sco21", 5);
		waitStatus(db, "1001_sco22", 5);
		assertTrue(new File(MyApp.getCoursePathDir("C1001", "u22"), "1.mp4").length() > 0);
	}

	@Test
	public void deleteRemovesTheCourseDownloads() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "领导力与团队管理").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		// A finished record for course 10011, whose sco id starts with the same digits as course
		// 1001, checks that delete removes only course 1001's records.
		Download_Course other = new Download_Course();
		other.setCourse_sco_id("10011_sco11");
		other.setStatus(5);
		db.saveDownloadCourse(other);
		CoursePage.row(page, 1).findViewById(R.id.rl_pb).performClick();
		waitStatus(db, "1001_sco11", 5);
		CoursePage.idle();
		page.findViewById(R.id.tv_delete).performClick();
		// Confirms the delete dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CoursePage.idle();
		// After delete unit u11 is back at 0 and its file gone, while the 10011 record stays at 5
		// and the summary returns to 0MB.
		assertEquals(0, db.DownloadStatus("1001_sco11"));
		assertEquals(5, db.DownloadStatus("10011_sco11"));
		assertFalse(new File(MyApp.getCoursePathDir("C1001", "u11"), "1.mp4").exists());
		assertEquals("本课程已下载0MB,可用空间0 B", ((TextView) page.findViewById(R.id.tv_downloaded)).getText().toString());
	}

	@Test
	public void anAudioUnitDownloadsItsSlidesThenItsSound() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		// An audio unit shows status 2 right after the click, unlike the 3 of a video unit; when
		// finished its directory holds both data.xml and 1.mp3.
		CoursePage.row(page, 2).findViewById(R.id.rl_pb).performClick();
		assertEquals(2, db.DownloadStatus("1003_sco12"));
		waitStatus(db, "1003_sco12", 5);
		String dir = MyApp.getCoursePathDir("C1003", "u12");
		assertTrue(new File(dir, "data.xml").exists());
		assertTrue(new File(dir, "1.mp3").length() > 0);

		CoursePage.row(page, 2).findViewById(R.id.ll_View).performClick();
		// Tapping the downloaded audio unit starts StudyCourseActivity, which plays dir/1.mp3 in
		// its own VideoView.
		StudyCourseActivity study = Robolectric.buildActivity(StudyCourseActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals(dir + "/1.mp3", shadowOf((VideoView) study.findViewById(R.id.mvideo)).getVideoURIString());
	}

	@Test
	public void aDataFileThatFailsToUnzipLetsTheNextDownloadStart() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		// Unit u12's data file is answered with status 200 but plain text, so unzipping it fails.
		dataFile("/cs/course/C1003/u12/data.zip", 200, "not a zip".getBytes("UTF-8"));
		View first = CoursePage.row(page, 2);
		View second = CoursePage.row(page, 4);
		first.findViewById(R.id.rl_pb).performClick();
		second.findViewById(R.id.rl_pb).performClick();
		// sco21 waits at 1 while sco12 runs; sco12 then ends at 6 and the queued sco21 still
		// starts and reaches 5.
		assertEquals(1, db.DownloadStatus("1003_sco21"));
		waitStatus(db, "1003_sco12", 6);
		waitStatus(db, "1003_sco21", 5);
	}

	@Test
	public void aSecondTapCancelsARunningDownload() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "领导力与团队管理").get());
		MyDbHelper db = MyDbHelper.getInstance(page);
		View button = CoursePage.row(page, 1).findViewById(R.id.rl_pb);
		button.performClick();
		// The first tap on rl_pb starts the download at status 3 and the second tap on the same
		// button sets it back to 0 at once.
		assertEquals(3, db.DownloadStatus("1001_sco11"));
		button.performClick();
		assertEquals(0, db.DownloadStatus("1001_sco11"));
		// The pause gives a transfer already under way time to write a file or change the status;
		// the checks after idling show it did neither.
		Thread.sleep(300);
		CoursePage.idle();
		assertEquals(0, db.DownloadStatus("1001_sco11"));
		assertFalse(new File(MyApp.getCoursePathDir("C1001", "u11"), "1.mp4").exists());
	}

	@Test
	public void aPdfUnitIsDownloadedBeforeItOpens() throws Exception {
		// For a PDF unit the first tap only downloads and starts nothing; the tap after status 5
		// opens PDFActivity with the unit name and local file path.
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student2", "公文写作规范").get());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		waitStatus(MyDbHelper.getInstance(page), "1002_sco11", 5);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		Intent pdf = Sessions.nextActivity();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("第1节 公文写作规范（1-1）", pdf.getStringExtra("scoName"));
		assertEquals(new File(MyApp.getCoursePathDir("C1002", "u11"), "1.pdf").getAbsolutePath(), pdf.getStringExtra("PDFStr"));
	}

	@Test
	public void anAudioUnitFetchesItsSlidesThenOpensTheStudyPage() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		// Row 4 of the audio course is sco21, not yet downloaded; the tap fetches slides.pdf into
		// its directory and starts StudyCourseActivity with the Course and, under the key scrom,
		// the Scorm as serializable extras.
		CoursePage.row(page, 4).findViewById(R.id.ll_View).performClick();
		Intent study = Sessions.nextActivity();
		assertEquals(StudyCourseActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("C1003", ((Course) study.getSerializableExtra("course")).getCourse_no());
		assertEquals("1003_sco21", ((Scorm) study.getSerializableExtra("scrom")).getCourse_sco_id());
		assertTrue(new File(MyApp.getCoursePathDir("C1003", "u21"), "slides.pdf").exists());
	}

	/** A finger put down at y, then moved to y2, on v. */
	private static void drag(View v, float y, float y2) {
		// The listener is called directly with a down then a move event at x 10 and time 0; no up
		// event is sent.
		View.OnTouchListener listener = shadowOf(v).getOnTouchListener();
		listener.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		listener.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y2, 0));
	}

	@Test
	public void onlyADownwardDragShowsTheVideo() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "领导力与团队管理").get());
		View top = page.findViewById(R.id.ll_top);
		// For both sco_dir and elv_list, ll_top starts hidden: a drag from 300 up to 100 keeps it
		// hidden and one from 100 down to 300 shows it.
		for (int id : new int[] { R.id.sco_dir, R.id.elv_list }) {
			View v = page.findViewById(id);
			top.setVisibility(View.GONE);
			drag(v, 300, 100);
			assertEquals(View.GONE, top.getVisibility());
			drag(v, 100, 300);
			assertEquals(View.VISIBLE, top.getVisibility());
		}
	}

	@Test
	public void aDataFileAnsweredWithoutContentClosesTheLoadingDialog() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		// A 204 reply with an empty body must close dialog_loading after the error toast and start
		// no activity.
		dataFile("/cs/course/C1003/u21/data.zip", 204, new byte[0]);
		CoursePage.row(page, 4).findViewById(R.id.ll_View).performClick();
		assertTrue(page.dialog_loading.isShowing());
		CoursePage.waitToast("下载数据文件出错");
		assertFalse(page.dialog_loading.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aDataFileLeftHalfDownloadedIsResumedAndOpensTheUnit() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		// Reads the whole data.zip byte by byte and writes its first half where the app saves data
		// files, like a cut-off download; a 1000-byte zip leaves 500 bytes.
		InputStream in = new URL(Backend.start().baseUrl() + "/cs/course/C1003/u21/data.zip").openStream();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			zip.write(b);
		}
		in.close();
		File data = new File(MyApp.getDataSavePath("C1003", "u21"));
		// FileOutputStream does not create missing folders, so the parent is made first.
		data.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(data);
		part.write(zip.toByteArray(), 0, zip.size() / 2);
		part.close();
		// Tapping the unit must complete the partial file and still open StudyCourseActivity.
		CoursePage.row(page, 4).findViewById(R.id.ll_View).performClick();
		assertEquals(StudyCourseActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
	}

	@Test
	public void aLearnerWhoHasNotJoinedIsAskedToJoin() throws Exception {
		// For staff, who has not joined course 1001, the download bar and row buttons are gone,
		// and a tap shows the join toast without loading any video.
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("staff", "领导力与团队管理").get());
		assertEquals(View.GONE, page.findViewById(R.id.rl_downLoadCourse).getVisibility());
		View row = CoursePage.row(page, 1);
		assertEquals(View.GONE, row.findViewById(R.id.rl_pb).getVisibility());
		row.findViewById(R.id.ll_View).performClick();
		CoursePage.waitToast(page.getString(R.string.tv_jion_course));
		assertNull(shadowOf((VideoView) page.findViewById(R.id.mvideo)).getVideoURIString());
	}
}
