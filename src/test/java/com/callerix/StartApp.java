/*
 * Drives the app from end to end as a runnable walkthrough and prints each step: the screen the
 * welcome screen opens, a login with the account taken from system properties, and the titles on
 * the home menu. Each screen is built from the Intent the previous one started.
 * Sessions.nextActivity waits for that Intent while it keeps running the main looper.
 */
package com.callerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.ui.MainCategoryActivity;
import com.callerix.training.ui.SplashActivity;
import com.callerix.training.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (an example, not a test): the launcher, the login with a sample account, and
 * what the home menu shows, against the backend stand-in (-Dbackend.url=..., else one started
 * here). Run: mvn -q test -Dtest=StartApp -Duser=student -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("backend.url") == null) {
			Backend.start();
		}
		System.out.println("backend: " + System.getProperty("backend.url"));
		// The welcome screen is built only to see which screen it launches, and the printed short
		// class name shows that route.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Sessions.nextActivity();
		System.out.println("welcome screen opens " + next.getComponent().getShortClassName());

		// The login screen is started with the welcome screen's Intent, as the app would start it;
		// the user and password default to student and 123456.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		((EditText) splash.findViewById(R.id.et_name)).setText(System.getProperty("user", "student"));
		((EditText) splash.findViewById(R.id.et_password)).setText(System.getProperty("password", "123456"));
		// After the click, nextActivity keeps running the main looper until the login's result
		// starts the next screen, and fails after 20 s.
		splash.findViewById(R.id.enter).performClick();
		next = Sessions.nextActivity();
		System.out.println("login opens " + next.getComponent().getShortClassName());

		Activity home = Robolectric.buildActivity(MainCategoryActivity.class, next).setup().get();
		// Titles are read from the adapter rather than from the visible cells, so items that are
		// off screen are listed too.
		ListAdapter menu = ((GridView) home.findViewById(R.id.gv_menu)).getAdapter();
		System.out.println("home menu:");
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("  " + ((NavItem) menu.getItem(i)).getTitle());
		}
	}
}
