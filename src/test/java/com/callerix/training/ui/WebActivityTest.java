/*
 * Opens the teaching situation tile from the home menu as a staff account and checks which
 * statistics page the web view loads for each tab. The teaching tab is selected on open; switching
 * to another tab loads its own page, and coming back reloads the first page. The loading sign must
 * be shown on each new load and hidden only after the page has finished.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Teaching situation pages: WebActivity from the home menu, one statistics page per tab. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	static final String JW = "https://www.academy.example/jwgl/phone/";

	@Test
	public void eachTabLoadsItsStatisticsPage() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		Sessions.tile(home, home.getString(R.string.tv_jxqk));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals("教学情况", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.mWebView));
		// The teaching tab is selected on open, so its page loads without any tap.
		assertEquals(JW + "class_calendar!classCalendarEcharts.action", page.getLastLoadedUrl());
		web.findViewById(R.id.rb_resource).performClick();
		assertEquals(JW + "resource!classCalendarEcharts.action", page.getLastLoadedUrl());
		web.findViewById(R.id.rb_student).performClick();
		assertEquals(JW + "student_statistics!index.action", page.getLastLoadedUrl());
		// Going back to the first tab loads its page again rather than keeping the last one.
		web.findViewById(R.id.rb_teaching).performClick();
		assertEquals(JW + "class_calendar!classCalendarEcharts.action", page.getLastLoadedUrl());
	}

	@Test
	public void theLoadingSignShowsUntilAPageHasLoaded() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		Sessions.tile(home, home.getString(R.string.tv_jxqk));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, Sessions.nextActivity()).setup().get();
		View loading = web.findViewById(R.id.ll_wv_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Stands in for the first page finishing, which hides the sign.
		shadowOf((WebView) web.findViewById(R.id.mWebView)).performSuccessfulPageLoadClientCallbacks();
		web.findViewById(R.id.rb_resource).performClick();
		// A new tab's load shows the sign again straight away.
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The hiding happens in work queued on the main looper, so the sign is gone only after the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());
	}
}
