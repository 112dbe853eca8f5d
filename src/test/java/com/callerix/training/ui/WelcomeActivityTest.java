/*
 * Launches the first screen and checks what it does next: it starts the push service during
 * creation and, after a delay of about three seconds, opens the next screen and finishes. The next
 * screen depends on a stored login flag: without it the splash screen, with it the home menu.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch: push registration, then the login screen or, once logged in, the home menu after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void launchStartsPushAndOpensTheLoginAfterThreeSeconds() throws Exception {
		// Only create runs, so everything asserted below is started from onCreate.
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		long created = System.currentTimeMillis();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XGPushService.class.getName(), service.getComponent().getClassName());
		Intent next = Sessions.nextActivity();
		// At least 2900 ms must pass before the next screen is started, a 100 ms margin under the
		// three-second delay.
		assertTrue(System.currentTimeMillis() - created >= 2900);
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The screen finishes after starting the next one, possibly a little later, hence the
		// wait.
		Backend.waitFor("the launch screen to close", new Backend.Condition() {
			@Override
			public boolean holds() {
				return welcome.isFinishing();
			}
		});
	}

	@Test
	public void launchWhenLoggedInOpensTheHomeMenu() throws Exception {
		// The isLogin flag in the login preferences is what sends launch to the home menu; commit
		// writes it before the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainCategoryActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
	}
}
