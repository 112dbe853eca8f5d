package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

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

/** T06 Complete missing student info: the profile page before the training opens. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void aStudentWithoutProfileFillsItInThenEntersTheTraining() throws Exception {
		Intent next = Sessions.training("student3");
		assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
		LocalWebActivity web = Robolectric.buildActivity(LocalWebActivity.class, next).setup().get();
		assertEquals(web.getString(R.string.complete_info), next.getStringExtra("name"));
		WebView page = (WebView) web.findViewById(R.id.mWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/jwgl/phone/clazz!findStudent.action?uuid=tc-1&login_name=student3"));
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		AlertDialog alert = alert(page, url, "信息填写不完整");
		SplashActivityTest.ok(alert);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(web.isFinishing());
		alert = alert(page, url, "保存成功");
		assertEquals("保存成功", shadowOf(alert).getMessage());
		SplashActivityTest.ok(alert);
		assertEquals(MainActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
		boolean found = false;
		for (Notice n : MyDbHelper.getInstance(web).getNoticeList()) {
			found |= n.getContent().startsWith("欢迎参加本期培训");
		}
		assertTrue(found);
	}

	/** The page's JS alert, as the WebView hands it to the screen. */
	private static AlertDialog alert(WebView page, String url, String message) throws Exception {
		shadowOf(page).getWebChromeClient().onJsAlert(page, url, message, new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		}));
		return SplashActivityTest.waitForDialog();
	}
}
