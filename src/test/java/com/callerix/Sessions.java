package com.callerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.ui.MainCategoryActivity;
import com.callerix.training.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Logs in through the app's own screens against the backend stand-in (started by Backend): the
 * login screen, then the home menu's training or cloud tile. Each returns the Intent the app starts
 * next, so a test starts that screen itself.
 */
public final class Sessions {

	private Sessions() {
	}

	/** The login screen with this account; returns the home menu, already created. */
	public static MainCategoryActivity home(String user, String password) throws Exception {
		Backend.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((EditText) splash.findViewById(R.id.et_name)).setText(user);
		((EditText) splash.findViewById(R.id.et_password)).setText(password);
		splash.findViewById(R.id.enter).performClick();
		Intent next = nextActivity();
		return Robolectric.buildActivity(MainCategoryActivity.class, next).setup().get();
	}

	/** Logs in and opens the training tile (the first class when there are several); returns the next screen's Intent. */
	public static Intent training(String user) throws Exception {
		MainCategoryActivity home = home(user, "123456");
		tile(home, home.getString(R.string.training));
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Backend.waitFor("the training login", new Backend.Condition() {
			@Override
			public boolean holds() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return app.peekNextStartedActivity() != null || popup != null && popup.isShowing();
			}
		});
		PopupWindow popup = app.getLatestPopupWindow();
		if (app.peekNextStartedActivity() == null && popup != null) {
			ListView classes = (ListView) popup.getContentView().findViewById(R.id.mList);
			shadowOf(classes).performItemClick(0);
		}
		return nextActivity();
	}

	/** Logs in and opens the cloud classroom tile; returns the cloud home's Intent. */
	public static Intent cloud(String user) throws Exception {
		MainCategoryActivity home = home(user, "123456");
		tile(home, home.getString(R.string.cloudclassroom));
		return nextActivity();
	}

	/** Clicks the home menu tile with this title. */
	public static void tile(MainCategoryActivity home, String title) {
		GridView menu = (GridView) home.findViewById(R.id.gv_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((NavItem) menu.getAdapter().getItem(i)).getTitle().equals(title)) {
				shadowOf(menu).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/** Waits for the next screen the app starts and takes its Intent. */
	public static Intent nextActivity() throws Exception {
		final Intent[] next = new Intent[1];
		Backend.waitFor("the next screen", new Backend.Condition() {
			@Override
			public boolean holds() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
