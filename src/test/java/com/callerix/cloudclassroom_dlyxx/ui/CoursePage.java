package com.callerix.cloudclassroom_dlyxx.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseService;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Opens a course page as the app does (cloud home, a recommended course tapped) and reads the backend. */
public final class CoursePage {

	private CoursePage() {
	}

	/**
	 * Forgets the database helper and download queue an earlier test opened: they are singletons
	 * bound to the first user's database file, and app classes keep their statics between tests.
	 */
	public static void reset() {
		ReflectionHelpers.setStaticField(MyDbHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(NetWorkUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadCourseService.class, "downloadManager", null);
	}

	/** Cloud home for this account, then the recommended course with this name; the page once shown. */
	public static ActivityController<CourseDetailActivity> open(String user, String name) throws Exception {
		return Robolectric.buildActivity(CourseDetailActivity.class, intent(user, name)).setup();
	}

	/** The Intent a tap on the recommended course with this name starts. */
	public static Intent intent(String user, final String name) throws Exception {
		final MainActivity home = home(user);
		final View[] item = new View[1];
		Backend.waitFor("recommended course " + name, new Backend.Condition() {
			@Override
			public boolean holds() {
				List<View> grids = new ArrayList<View>();
				find(home.getWindow().getDecorView(), R.id.gv_course, grids);
				for (View grid : grids) {
					ListAdapter adapter = ((GridView) grid).getAdapter();
					for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
						View v = adapter.getView(i, null, (ViewGroup) grid);
						if (name.equals(((TextView) v.findViewById(R.id.tv_coursename)).getText().toString())) {
							item[0] = v;
							return true;
						}
					}
				}
				return false;
			}
		});
		item[0].performClick();
		return Sessions.nextActivity();
	}

	/** The cloud home of this account, logged in through the app, once it has synced the account's enrolments. */
	public static MainActivity home(String user) throws Exception {
		final MainActivity home = CloudHome.open(user).get();
		final int enrolled = new JSONObject(ask("user_course", "user_id=" + Backend.start().accounts.byLogin(user).id))
				.getJSONArray("user_course").length();
		Backend.waitFor("the enrolments synced", new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				List<User_Course> stored = MyDbHelper.getInstance(home).getDbUtils().findAll(Selector.from(User_Course.class));
				return (stored == null ? 0 : stored.size()) == enrolled;
			}
		});
		return home;
	}

	/** Waits until the page shows its course (the join / drop button). */
	public static CourseDetailActivity shown(final CourseDetailActivity page) throws Exception {
		Backend.waitFor("the course page", new Backend.Condition() {
			@Override
			public boolean holds() {
				return page.findViewById(R.id.tv).getVisibility() == View.VISIBLE;
			}
		});
		idle();
		return page;
	}

	/** Row i (chapters and units in order) of the Directory tab. */
	public static View row(CourseDetailActivity page, int i) throws Exception {
		idle();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.elv_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		return list.getChildAt(i);
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	public static String toast() {
		return Sessions.lastToast();
	}

	/** Waits for a toast with this text. */
	public static void waitToast(final String text) throws Exception {
		try {
			Backend.waitFor("the toast " + text, new Backend.Condition() {
				@Override
				public boolean holds() {
					return text.equals(toast());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected the toast " + text + ", the last was " + toast());
		}
	}

	public static void idle() throws Exception {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void find(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** A cloud endpoint's reply, asked straight of the backend (e.g. "user_course", "user_id=301"). */
	public static String ask(String name, String query) throws Exception {
		URL url = new URL(Backend.start().baseUrl() + "/cs/device/" + name + ".do?" + query);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		InputStream in = c.getInputStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}
}
