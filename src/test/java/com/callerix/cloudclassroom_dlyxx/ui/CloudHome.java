package com.callerix.cloudclassroom_dlyxx.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The cloud home reached through the login and the home menu, its tabs, and direct calls to the backend stand-in. */
public final class CloudHome {

	private CloudHome() {
	}

	/** Logs in, opens the cloud tile and starts the cloud home the app opens. */
	public static ActivityController<MainActivity> open(String user) throws Exception {
		CoursePage.reset();
		Intent intent = Sessions.cloud(user);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	/** Shows tab i (0 recommend, 1 category, 2 course navigation, 3 learning centre) and returns its fragment. */
	public static Fragment tab(MainActivity home, int i) {
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhost);
		tabs.setCurrentTab(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	/** Waits until the list shows at least n rows. */
	public static void rows(final ListView list, final int n) throws Exception {
		Backend.waitFor("a list of " + n, new Backend.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= n;
			}
		});
	}

	/** Waits until the screen's loading dialog is closed. */
	public static void loaded(final BaseActivity screen) throws Exception {
		Backend.waitFor("the data loaded", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !screen.dialog_loading.isShowing();
			}
		});
	}

	/** The text of the latest toast (the app's toasts show it in R.id.message). */
	public static String toast() {
		return Sessions.lastToast();
	}

	/** The next screen the app started, or null; the queue is emptied. */
	public static Intent started() {
		Intent last = null;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = next;
		}
		return last;
	}

	/** POSTs form fields to the backend stand-in (path like /cs/device/x.do) and returns the reply body. */
	public static String post(String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String reply = s.hasNext() ? s.next() : "";
		in.close();
		return reply;
	}
}
