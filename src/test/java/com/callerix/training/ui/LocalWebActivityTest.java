/*
 * Robolectric tests of the web page screen's profile step and of its file uploads. A student
 * without a profile is sent to a profile page instead of the training; the page's JS alerts drive
 * the screen, the one reporting a save leading on to MainActivity while the one about missing info
 * keeps the screen. The upload tests call the chrome client's file chooser through choose() and
 * check what it answers, depending on the storage state, the picker dialog and the camera.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Notice;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Complete missing student info: the profile page before the training opens. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void aStudentWithoutProfileFillsItInThenEntersTheTraining() throws Exception {
		// student3 has no profile, so entering the training yields the web screen instead of
		// MainActivity.
		Intent next = Sessions.training("student3");
		assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
		LocalWebActivity web = Robolectric.buildActivity(LocalWebActivity.class, next).setup().get();
		assertEquals(web.getString(R.string.complete_info), next.getStringExtra("name"));
		WebView page = (WebView) web.findViewById(R.id.mWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/jwgl/phone/clazz!findStudent.action?uuid=tc-1&login_name=student3"));
		// Marks the profile page as loaded before its alerts arrive.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		AlertDialog alert = alert(page, url, "信息填写不完整");
		SplashActivityTest.ok(alert);
		// Acknowledging the incomplete-info alert starts nothing and keeps the screen open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(web.isFinishing());
		alert = alert(page, url, "保存成功");
		assertEquals("保存成功", shadowOf(alert).getMessage());
		SplashActivityTest.ok(alert);
		assertEquals(MainActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
		// Entering the training stores a welcome notice in the local database.
		boolean found = false;
		for (Notice n : MyDbHelper.getInstance(web).getNoticeList()) {
			found |= n.getContent().startsWith("欢迎参加本期培训");
		}
		assertTrue(found);
	}

	@Test
	public void withoutStorageAnUploadIsAnsweredEmptyAndTheNextOneOpensThePicker() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LocalWebActivity web = page();
		// With storage removed the chooser is answered at once with a single null.
		assertEquals(Arrays.asList((Uri) null), choose(web));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is back, the next request opens the picker dialog instead.
		choose(web);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backOnThePickerAnswersTheUploadEmpty() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Uri> answers = choose(page());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Runs what cancelling the dialog posted before the answer is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList((Uri) null), answers);
	}

	@Test
	public void aPhotoNotTakenAnswersTheUploadEmpty() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets up the test's media store before the camera is chosen.
		Gallery.mediaStore();
		LocalWebActivity web = page();
		List<Uri> answers = choose(web);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera answers the chooser with null.
		shadowOf(web).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList((Uri) null), answers);
	}

	/** A page screen showing the college introduction. */
	private static LocalWebActivity page() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class);
		intent.putExtra("name", RuntimeEnvironment.getApplication().getString(R.string.item_xy_jj));
		return Robolectric.buildActivity(LocalWebActivity.class, intent).setup().get();
	}

	/** The page's file input asks the screen for a file; returns what the screen answers it. */
	private static List<Uri> choose(LocalWebActivity web) {
		// The list is returned live: answers arrive later, when dialogs or results are handled.
		final List<Uri> answers = new ArrayList<Uri>();
		WebView page = (WebView) web.findViewById(R.id.mWebView);
		((LocalWebActivity.MyChromeClient) shadowOf(page).getWebChromeClient()).openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				answers.add(value);
			}
		});
		return answers;
	}

	/** The page's JS alert, as the WebView hands it to the screen. */
	private static AlertDialog alert(WebView page, String url, String message) throws Exception {
		// The JsResult receiver is empty; only the dialog the screen shows is checked.
		shadowOf(page).getWebChromeClient().onJsAlert(page, url, message, new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		}));
		// Returns the dialog the screen shows, as found by SplashActivityTest.waitForDialog.
		return SplashActivityTest.waitForDialog();
	}
}
