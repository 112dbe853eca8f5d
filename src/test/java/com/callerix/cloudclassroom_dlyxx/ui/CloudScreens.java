package com.callerix.cloudclassroom_dlyxx.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Reaches the cloud screens the way the app opens them: cloud home, learning centre, class list, class page. */
final class CloudScreens {

	private CloudScreens() {
	}

	/** The cloud home of this account, once its login, enrolments and notices are synced. */
	static MainActivity home(String user) throws Exception {
		MainActivity main = CloudHome.open(user).get();
		final MyDbHelper db = MyDbHelper.getInstance(main);
		Backend.waitFor("the cloud sync", new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				return !db.getNoticeList("sys-cloud").isEmpty() && !db.getDbUtils().findAll(Selector.from(User_Course.class)).isEmpty();
			}
		});
		return main;
	}

	/** Taps an entry of the learning centre tab; returns the Intent it starts. */
	static Intent learnCentre(MainActivity main, int entry) throws Exception {
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		idle();
		main.findViewById(entry).performClick();
		return Sessions.nextActivity();
	}

	/** Starts the screen with the Intent the app built. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The class list of the learning centre, loaded. */
	static StudyClassActivity classes(String user) throws Exception {
		StudyClassActivity screen = open(StudyClassActivity.class, learnCentre(home(user), R.id.rl_studyclass));
		rows(screen, R.id.list, 1);
		return screen;
	}

	/** Taps row i of the first class list tab; returns the class page's Intent. */
	static Intent classIntent(String user, int i) throws Exception {
		ListView list = (ListView) classes(user).findViewById(R.id.list);
		shadowOf(list).performItemClick(i);
		return Sessions.nextActivity();
	}

	/** The class page of row i of the first class list tab. */
	static ClassDetailActivity classPage(String user, int i) throws Exception {
		return open(ClassDetailActivity.class, classIntent(user, i));
	}

	/** Taps tile i of the class page; returns the Intent it starts. */
	static Intent tile(ClassDetailActivity page, int i) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(i), i, i);
		return Sessions.nextActivity();
	}

	/** Waits until the adapter view holds at least n rows; returns it. */
	static AdapterView<?> rows(Activity screen, int id, final int n) throws Exception {
		final AdapterView<?> view = (AdapterView<?>) screen.findViewById(id);
		Backend.waitFor(n + " rows", new Backend.Condition() {
			@Override
			public boolean holds() {
				return view.getAdapter() != null && view.getAdapter().getCount() >= n;
			}
		});
		return view;
	}

	/** The text of the latest toast, plain or the app's own (layout toast); null when none. */
	static String toast() {
		return Sessions.lastToast();
	}

	/** Row i of the adapter view as the screen draws it. */
	static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of the view with this id in row i. */
	static String text(AdapterView<?> list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Waits for a toast; returns its text. */
	static String waitToast() throws Exception {
		Backend.waitFor("a toast", new Backend.Condition() {
			@Override
			public boolean holds() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return toast();
	}

	/** The device loses its network. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** What the server answers to a cloud call (GET /cs/device/<call>.do?query): its state as the next list call shows it. */
	static String ask(String call, String query) throws Exception {
		StringBuilder encoded = new StringBuilder();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			encoded.append(encoded.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
		}
		URL url = new URL(Backend.start().baseUrl() + "/cs/device/" + call + ".do?" + encoded);
		InputStream in = url.openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Releases a drag that pulled the list down (false) or up (true) far enough: the screen's refresh listener runs. */
	static void pull(PullToRefreshBase<?> view, boolean up) {
		ReflectionHelpers.setField(view, "mCurrentMode", up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		ReflectionHelpers.setField(view, "mState", PullToRefreshBase.State.RELEASE_TO_REFRESH);
		ReflectionHelpers.setField(view, "mIsBeingDragged", true);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Another member uploads n photos to the album of this relation. */
	static void upload(int user, String relation, int n) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + user);
		params.addBodyParameter("relation_id", relation);
		params.addBodyParameter("title", "");
		for (int i = 0; i < n; i++) {
			params.addBodyParameter("image" + i, Gallery.picture("seed" + i));
		}
		new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, Backend.start().baseUrl() + "/cs/device/photo!upload.do", params).readString();
	}

	/** The group list, opened by the recommend tab's floating group button. */
	static GroupActivity groups(MainActivity home) throws Exception {
		((View.OnClickListener) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.fm_recommend))).onClick(null);
		GroupActivity screen = open(GroupActivity.class, Sessions.nextActivity());
		rows(screen, R.id.mList, 1);
		return screen;
	}

	/** The hub of the joined group with this name. */
	static GoGroupActivity groupHub(String user, String name) throws Exception {
		AdapterView<?> list = (AdapterView<?>) groups(home(user)).findViewById(R.id.mList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list, i, R.id.tv_name).equals(name)) {
				shadowOf((ListView) list).performItemClick(i);
				return open(GoGroupActivity.class, Sessions.nextActivity());
			}
		}
		throw new AssertionError("no group " + name);
	}

	/** Runs what the main thread has queued. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
