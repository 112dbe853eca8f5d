/*
 * Drives the timetable screen under Robolectric against the test backend, from opening it off the
 * training home through QR sign-in. Helpers read each list row back as a course name plus a
 * sign-in mark, start the scanner with its camera preview running, and feed it a generated NV21
 * frame. A sign-in test opens the timetable and waits for its adapter, taps the sign-in button,
 * pushes a frame, then hands the scanner's result code back so the timetable decides whether to
 * reload. Tests that look for a reload keep the adapter from before and compare by identity.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The timetable by date and course sign-in by QR code through CaptureActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeachingScheduleActivityTest {

	/** Opens the timetable from the training home's grid and waits for its list. */
	static TeachingScheduleActivity schedule(MainActivity main) throws Exception {
		// Uses the intent the home grid sends for its sign-in item, so the screen gets the same
		// extras it gets in the app.
		Intent intent = Sessions.trainingItem(main, main.getString(R.string.item_sign_in));
		final TeachingScheduleActivity schedule = Robolectric.buildActivity(TeachingScheduleActivity.class, intent).setup().get();
		// The list is filled asynchronously from the backend, so setup() alone is not enough:
		// rows() would fail on a null adapter if this returned earlier.
		Backend.waitFor("the timetable", new Backend.Condition() {
			@Override
			public boolean holds() {
				return list(schedule).getAdapter() != null;
			}
		});
		return schedule;
	}

	static ListView list(Activity schedule) {
		return (ListView) schedule.findViewById(R.id.mList);
	}

	/** Course name of each row, with "+" when the row shows the signed-in mark. */
	static List<String> rows(Activity schedule) {
		ListView list = list(schedule);
		List<String> rows = new ArrayList<String>();
		// getView with a null convertView inflates each row afresh; a signed-in row named X comes
		// out as "X+", any other row as plain "X".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView sign = (ImageView) row.findViewById(R.id.image_sign);
			rows.add(((TextView) row.findViewById(R.id.tv_course_name)).getText()
					+ (shadowOf(sign.getDrawable()).getCreatedFromResId() == R.drawable.btn_signed_in ? "+" : ""));
		}
		return rows;
	}

	static String day(int offset) {
		// Calendar.add rolls over month and year ends, e.g. offset 1 on the 31st gives the 1st of
		// next month, in the same month-day pattern the date strip shows.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("MM月dd日").format(c.getTime());
	}

	static String toast() {
		return Sessions.lastToast();
	}

	/** Taps the sign-in button and starts the scanner it asks for, its camera preview running. */
	static CaptureActivity scanner(TeachingScheduleActivity schedule) throws Exception {
		schedule.findViewById(R.id.tv_right).performClick();
		// The timetable must ask for the scanner with request code 0, which is the code it reads
		// back when the result comes in.
		assertEquals(0, shadowOf(schedule).getNextStartedActivityForResult().requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals("扫码签到", ((TextView) capture.findViewById(R.id.tv_title)).getText().toString());
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface holder does not create a surface by itself, so surfaceCreated is called
		// on each registered callback to run the scanner's camera setup.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	/** The camera's next preview frame shows the QR code of text (null: nothing to decode). */
	static void show(final CaptureActivity capture, String text) throws Exception {
		// The frame is sized from the scanner's own camera preview size so the decoder gets a
		// buffer of the length it expects.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		// Decoding and the backend's sign-in reply are asynchronous, and the scanner finishing
		// marks that the reply has arrived; a blank frame never finishes it, so waiting then would
		// only time out.
		if (text != null) {
			Backend.waitFor("the sign-in reply", new Backend.Condition() {
				@Override
				public boolean holds() {
					return capture.isFinishing();
				}
			});
		}
	}

	/** Hands the scanner's result back to the timetable. */
	static void back(TeachingScheduleActivity schedule, CaptureActivity capture) {
		// The result goes back with the scanner's result code and no data intent, as the timetable
		// would receive it in the app.
		shadowOf(schedule).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), null);
	}

	/** An NV21 preview frame showing the QR code of text (null: a blank frame). */
	static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
		// so 640 by 480 needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the chroma plane, which the loop never touches, adds no
		// colour; the luminance plane is overwritten below.
		Arrays.fill(frame, (byte) 128);
		// The code is a height-by-height square, so it fits the shorter side of a wide preview; it
		// is drawn at the left edge.
		BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules get luminance 0 and everything else, including the area right of
				// the square and the whole frame when text is null, gets 255.
				frame[y * width + x] = (byte) (qr != null && x < height && qr.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void showsTodaysSessionsAndAnotherDateOnTap() throws Exception {
		TeachingScheduleActivity schedule = schedule(MainActivityTest.home("student2").get());
		assertEquals("课程签到", ((TextView) schedule.findViewById(R.id.tv_title)).getText().toString());
		LinearLayout dates = (LinearLayout) schedule.findViewById(R.id.hsv_content);
		// In this fixture the date strip holds four dates with today in the second place.
		assertEquals(4, dates.getChildCount());
		TextView today = (TextView) dates.getChildAt(1);
		assertEquals(day(0), today.getText().toString());
		// The selected date is told apart only by its text colour.
		assertFalse(today.getCurrentTextColor() == ((TextView) dates.getChildAt(0)).getCurrentTextColor());
		// The mark is stripped so the check holds whether or not that session is already signed
		// in.
		assertEquals("领导力与团队建设", rows(schedule).get(0).replace("+", ""));
		TextView tomorrow = (TextView) dates.getChildAt(2);
		assertEquals(day(1), tomorrow.getText().toString());
		tomorrow.performClick();
		assertEquals(Arrays.asList("公共政策分析3", "分组研讨3"), rows(schedule));
		assertFalse(today.getCurrentTextColor() == tomorrow.getCurrentTextColor());
	}

	@Test
	public void offlineShowsTheLastTimetableAndSaysSo() throws Exception {
		MainActivity main = MainActivityTest.home("student2").get();
		schedule(main);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the screen takes itself as offline, so the second opening
		// must fall back on the timetable the first one loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		TeachingScheduleActivity offline = schedule(main);
		assertEquals(2, rows(offline).size());
		assertEquals("网络不可用，请检查网络设置", toast());
	}

	@Test
	public void signingInToACourseByQrCodeReloadsTheTimetable() throws Exception {
		final TeachingScheduleActivity schedule = schedule(MainActivityTest.home("student2").get());
		final ListAdapter before = list(schedule).getAdapter();
		CaptureActivity capture = scanner(schedule);
		// session 4: class 1's second session today
		show(capture, "4");
		// Result code 1 is what the scanner sets after a successful sign-in, and what makes the
		// timetable reload.
		assertEquals(1, shadowOf(capture).getResultCode());
		assertEquals("签到成功：分组研讨2", toast());
		back(schedule, capture);
		// A reload installs a new adapter, so a changed reference marks it done.
		Backend.waitFor("the reloaded timetable", new Backend.Condition() {
			@Override
			public boolean holds() {
				return list(schedule).getAdapter() != before;
			}
		});
		// The signed-in session is the second row of today's list and now carries the mark.
		assertEquals("分组研讨2+", rows(schedule).get(1));
	}

	@Test
	public void aReloadLeftWithOneEarlierDateShowsThatDate() throws Exception {
		final TeachingScheduleActivity schedule = schedule(MainActivityTest.home("student2").get());
		final ListAdapter before = list(schedule).getAdapter();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A single course dated yesterday, in the full year-month-day pattern the backend uses,
		// with one session that is not signed in.
		final Object course = BackendServer.obj("course_date", new SimpleDateFormat("yyyy年MM月dd日").format(yesterday.getTime()), "sort", 1,
				"detail", Arrays.asList(BackendServer.obj("start", "09:00", "end", "11:30", "course_name", "结业典礼", "lecturer", "刘教授",
						"introduction", "", "location", "A座报告厅", "sign", 0)));
		// From here on the course route answers with only that date, so the reload finds no
		// session for today.
		Backend.start().route("/ta/device/course.action", new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request request) {
				return BackendServer.Reply.json(BackendServer.obj("status", 1, "course", Arrays.asList(course)));
			}
		});
		schedule.findViewById(R.id.tv_right).performClick();
		// The scanner is skipped: result code 1 is handed back directly, as after a successful
		// sign-in.
		shadowOf(schedule).receiveResult(Sessions.nextActivity(), 1, null);
		Backend.waitFor("the reloaded timetable", new Backend.Condition() {
			@Override
			public boolean holds() {
				return list(schedule).getAdapter() != before;
			}
		});
		// The date strip now starts at, and shows the sessions of, the only date the reload
		// returned.
		assertEquals(day(-1), ((TextView) ((LinearLayout) schedule.findViewById(R.id.hsv_content)).getChildAt(0)).getText().toString());
		assertEquals(Arrays.asList("结业典礼"), rows(schedule));
	}

	@Test
	public void aBlankFrameKeepsScanningAndTheClassCodeSignsInToTheClass() throws Exception {
		TeachingScheduleActivity schedule = schedule(MainActivityTest.home("student2").get());
		CaptureActivity capture = scanner(schedule);
		// A blank frame decodes to nothing, so the scanner stays open and keeps taking frames.
		show(capture, null);
		assertFalse(capture.isFinishing());
		// A code of this form signs in to a whole class rather than to one session, and the
		// success toast names the class.
		show(capture, "tc-1");
		assertEquals(1, shadowOf(capture).getResultCode());
		assertEquals("签到成功：干部能力提升培训班", toast());
		// Logging in again refreshes MyApp.login from the server, so the class sign-in shows up as
		// a sign value of 1.
		Sessions.training("student2");
		assertEquals(1, MyApp.login.getSign());
	}

	@Test
	public void aRefusedSignInLeavesTheTimetableAsItIs() throws Exception {
		TeachingScheduleActivity schedule = schedule(MainActivityTest.home("student2").get());
		ListAdapter before = list(schedule).getAdapter();
		CaptureActivity capture = scanner(schedule);
		// session 9 belongs to class 2, which student2 is not in
		show(capture, "9");
		// A refused sign-in leaves the scanner's result cancelled, so the timetable has no reason
		// to reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals("今天没有课程", toast());
		back(schedule, capture);
		// Running the main looper dry lets any reload the result might have posted happen before
		// the adapter is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, list(schedule).getAdapter());
	}
}
