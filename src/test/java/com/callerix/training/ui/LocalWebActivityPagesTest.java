/*
 * Robolectric tests of which URL the web page screen loads for each home tile and training item,
 * per role, and of how back moves through the page history before closing. Helpers build the
 * screen from the Intent the app started and read the WebView's last loaded URL from its shadow.
 * Since the shadow WebView does not report loads itself, loaded() is called after each navigation
 * to add a history entry and signal a finished page, and follow() does the same for a tapped link.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/** Web pages by name: the page LocalWebActivity loads for each title, by role, and its back rules. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityPagesTest {

	/** Starts the page screen with the Intent the app built and checks its title. */
	static LocalWebActivity web(Intent intent) {
		LocalWebActivity web = Robolectric.buildActivity(LocalWebActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("name"), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		return web;
	}

	static WebView view(LocalWebActivity web) {
		return (WebView) web.findViewById(R.id.mWebView);
	}

	static String url(LocalWebActivity web) {
		return shadowOf(view(web)).getLastLoadedUrl();
	}

	/** The page the screen opens for this home menu tile. */
	static String tile(MainCategoryActivity home, int title) throws Exception {
		// Sessions.tile taps the tile labelled with this string; the web screen is then built from
		// the Intent it started.
		Sessions.tile(home, home.getString(title));
		return url(web(Sessions.nextActivity()));
	}

	/** The page the screen opens for this training grid item. */
	static String item(MainActivity main, int title) throws Exception {
		return url(web(Sessions.trainingItem(main, main.getString(title))));
	}

	/** The page the screen last asked for has loaded. */
	static void loaded(LocalWebActivity web) {
		// Adds the last URL to the shadow's history, then tells the screen's WebViewClient the
		// page finished, as a real load would.
		ShadowWebView shadow = shadowOf(view(web));
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageFinished(view(web), shadow.getLastLoadedUrl());
	}

	/** A link in the page is followed. */
	static void follow(LocalWebActivity web, String link) {
		// Hands the link to the screen's WebViewClient as a tapped link would be, then marks that
		// page loaded.
		shadowOf(view(web)).getWebViewClient().shouldOverrideUrlLoading(view(web), link);
		loaded(web);
	}

	static String asset(LocalWebActivity web, String url) throws Exception {
		InputStream in = web.getAssets().open(url.substring("file:///android_asset/".length()));
		// The \A delimiter matches only at the start of input, so next() returns the whole file.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void eachTitleLoadsItsPageForAStudent() throws Exception {
		MainCategoryActivity home = Sessions.home("student", "123456");
		// Student pages carry the login name as idcard.
		assertEquals("https://www.academy.example/jwgl/phone/estimate!classList.action?idcard=student", tile(home, R.string.my_assessment));
		assertEquals("https://www.academy.example/jwgl/phone/evaluation!index.action?idcard=student", tile(home, R.string.my_measurement));
		assertEquals("https://www.academy.example/jwgl/phone/demand!subjectList.action?idcard=student", tile(home, R.string.my_research));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student")).setup().get();
		// Grid items build their URLs from the training's uuid or from the user and class ids.
		assertEquals("https://www.academy.example/jwgl/phone/clazz!preview.action?uuid=tc-1", item(main, R.string.teachering_plan));
		assertEquals("https://www.center.example/ta/device/survey_result!show.action?user_id=101&class_id=1", item(main, R.string.item_wjdc));
		LocalWebActivity intro = web(Sessions.trainingItem(main, main.getString(R.string.item_xy_jj)));
		assertEquals("file:///android_asset/table/xyjj.html", url(intro));
		// Local pages are also checked by the title inside their asset.
		assertTrue(asset(intro, url(intro)).contains("<title>学院简介</title>"));
		LocalWebActivity style = web(Sessions.trainingItem(main, main.getString(R.string.item_xy_fg)));
		assertEquals("file:///android_asset/table/xyfg.html", url(style));
		assertTrue(asset(style, url(style)).contains("<title>学院风光</title>"));
		Intent logistics = Sessions.trainingItem(main, main.getString(R.string.item_micro_logistics));
		// The logistics screen's research entry opens the inspection results page for this user.
		Robolectric.buildActivity(MicroLogisticsActivity.class, logistics).setup().get().findViewById(R.id.rl_research).performClick();
		assertEquals("https://www.center.example/ta/device/inspect_result!show.action?user_id=101", url(web(Sessions.nextActivity())));
	}

	@Test
	public void staffGetTheClassPagesAndAttendance() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		// Staff pages carry loginName instead, and staff also get the attendance tile.
		assertEquals("https://www.academy.example/jwgl/phone/estimate!classStatistics.action?loginName=staff", tile(home, R.string.my_assessment));
		assertEquals("https://www.academy.example/jwgl/phone/evaluation!classList.action?loginName=staff", tile(home, R.string.my_measurement));
		assertEquals("https://www.academy.example/jwgl/phone/demand!clazzList.action?loginName=staff", tile(home, R.string.my_research));
		assertEquals("https://www.academy.example/jwgl/phone/clazz!clazzListForMaster.action?login_name=staff", tile(home, R.string.tv_xykq));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("staff")).setup().get();
		// For staff (user 301) the survey item opens a list, where the student (user 101) gets the
		// result page.
		assertEquals("https://www.center.example/ta/device/survey_result!list.action?user_id=301&class_id=1", item(main, R.string.item_wjdc));
	}

	@Test
	public void backFromAClassTimetableReturnsToTheClassListThenCloses() throws Exception {
		MainCategoryActivity home = Sessions.home("student", "123456");
		Sessions.tile(home, home.getString(R.string.my_assessment));
		LocalWebActivity web = web(Sessions.nextActivity());
		String list = url(web);
		loaded(web);
		// The timetable is opened as a link from the class list page.
		follow(web, "https://www.academy.example/jwgl/phone/class_calendar!classCalendarList.action?idcard=student&class_id=1");
		web.onBackPressed();
		// Back on the timetable reloads the class list rather than closing.
		assertEquals(list, url(web));
		loaded(web);
		assertFalse(web.isFinishing());
		// A second back, on the class list, closes the screen.
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backFromAttendanceWalksUpSessionsThenClasses() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		Sessions.tile(home, home.getString(R.string.tv_xykq));
		LocalWebActivity web = web(Sessions.nextActivity());
		String classes = url(web);
		loaded(web);
		String sessions = "https://www.academy.example/jwgl/phone/clazz!classCalendarList.action?uuid=tc-1";
		follow(web, sessions);
		// Three levels: classes, a class's sessions, a session's students.
		follow(web, "https://www.academy.example/jwgl/phone/clazz!studentList.action?uuid=tc-1&session=3");
		// Each back loads the level above, and back on the class list closes the screen.
		web.onBackPressed();
		assertEquals(sessions, url(web));
		loaded(web);
		web.onBackPressed();
		assertEquals(classes, url(web));
		loaded(web);
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}
