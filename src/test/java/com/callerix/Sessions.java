package com.callerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.ui.BaseActivity;
import com.callerix.training.ui.MainActivity;
import com.callerix.training.ui.MainCategoryActivity;
import com.callerix.training.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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
		// the training database of an earlier test lies in that test's files
		Field db = MyDbHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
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

	/** Logs in, opens the training home and clicks its grid item with this title; returns that screen's Intent. */
	public static Intent trainingItem(String user, int title) throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class, training(user)).setup().get();
		return trainingItem(main, main.getString(title));
	}

	/** The training home's grid cell with this title, on whichever page it is. */
	public static View trainingCell(Activity main, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_menu);
			for (int j = 0; j < grid.getChildCount(); j++) {
				if (title.equals(((TextView) grid.getChildAt(j).findViewById(R.id.tv_iv_name)).getText().toString())) {
					return grid.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no grid item " + title);
	}

	/** Clicks the training home's grid item with this title; returns the Intent the home starts. */
	public static Intent trainingItem(Activity main, String title) throws Exception {
		View cell = trainingCell(main, title);
		GridView grid = (GridView) cell.getParent();
		shadowOf(grid).performItemClick(grid.indexOfChild(cell));
		return nextActivity();
	}

	/** Starts this training screen with the Intent and waits until its loading dialog is gone. */
	public static <T extends BaseActivity> T open(Class<T> screen, Intent intent) throws Exception {
		return loaded(Robolectric.buildActivity(screen, intent).setup().get());
	}

	/** Waits until the screen's loading dialog is gone. */
	public static <T extends BaseActivity> T loaded(final T screen) throws Exception {
		Backend.waitFor("the screen's data", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !screen.dialog_loading.isShowing();
			}
		});
		return screen;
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

	/** The text of the latest toast, also one UIs shows in its own view. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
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
