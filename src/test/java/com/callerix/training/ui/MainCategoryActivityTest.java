/*
 * Checks the home menu that follows login. It covers which tiles each account role sees and how
 * the training tile resolves a class: a popup choice for two classes, direct entry for one, a
 * toast for none, and an error toast when the profile check fails. It also checks which screen
 * every other tile or icon starts. Accounts come from Sessions.home, from the login screen, or
 * from ta_config preferences written before MainCategoryActivity is built. Tests read the chosen
 * class and user back from the static MyApp.login.
 */
package com.callerix.training.ui;

import static com.callerix.training.ui.SplashActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SetActivity;
import com.callerix.training.MyApp;
import com.callerix.training.bean.NavItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home menu: the tiles by role, the training login with its class choice, and what each tile opens. */
@RunWith(RobolectricTestRunner.class)
public class MainCategoryActivityTest {

	/**
	 * MyApp.login is static, so without this reset a login made in one test would still be set in
	 * the next.
	 */
	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void aStudentInTwoClassesChoosesOneAndEntersItsTraining() throws Exception {
		MainCategoryActivity home = Sessions.home("student", "123456");
		// Titles come back in adapter order, so the list checks both the six tiles a student gets
		// and their order.
		assertEquals(Arrays.asList(home.getString(R.string.cloudclassroom), home.getString(R.string.training),
				home.getString(R.string.my_assessment), home.getString(R.string.my_measurement),
				home.getString(R.string.my_research), home.getString(R.string.item_move_classroom)), titles(home));
		Sessions.tile(home, home.getString(R.string.training));
		// The class choice is a popup window, not an activity; the test waits for the latest one
		// to be showing before reading its list.
		Backend.waitFor("the class choice", new Backend.Condition() {
			@Override
			public boolean holds() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != null && p.isShowing();
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.mList);
		assertEquals(2, classes.getAdapter().getCount());
		// Position 1 is the second class; clicking that same position must close the popup and
		// start the training home, with that class's id and uuid and the user filled into
		// MyApp.login.
		assertEquals("青年教师教学研修班", ((TextView) classes.getAdapter().getView(1, null, classes)).getText());
		shadowOf(classes).performItemClick(1);
		assertFalse(popup.isShowing());
		assertEquals(MainActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		assertEquals(2, MyApp.login.getClass_id());
		assertEquals("tc-2", MyApp.login.getClass_uuid());
		assertEquals(Integer.valueOf(101), MyApp.login.getUser_id());
		assertEquals("张明", MyApp.login.getRealname());
		// The class list is also stored as JSON in the myClasses preferences.
		assertTrue(prefs("myClasses").getString("json", "").contains("青年教师教学研修班"));
	}

	@Test
	public void aStudentInOneClassEntersItAtOnce() throws Exception {
		// With a single class no popup exists at all, and the login already carries that class's
		// name.
		Intent next = Sessions.training("student2");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("干部能力提升培训班", MyApp.login.getClass_name());
	}

	@Test
	public void staffRolesSeeTheirTiles() throws Exception {
		MainCategoryActivity home = Sessions.home("teacher", "123456");
		assertEquals(Arrays.asList(home.getString(R.string.cloudclassroom), home.getString(R.string.training),
				home.getString(R.string.my_assessment)), titles(home));
		home = Sessions.home("staff", "123456");
		// Staff get seven tiles, while teachers get only the first three that a student sees.
		assertEquals(7, titles(home).size());
	}

	@Test
	public void theOtherTilesOpenTheirPages() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		// The two arrays pair by index, so they must keep the same length and order; only the
		// first tile opens WebActivity, and each tile passes its own title as the name extra.
		int[] titles = { R.string.tv_jxqk, R.string.my_assessment, R.string.my_measurement, R.string.my_research, R.string.tv_xykq };
		Class<?>[] screens = { WebActivity.class, LocalWebActivity.class, LocalWebActivity.class, LocalWebActivity.class, LocalWebActivity.class };
		for (int i = 0; i < titles.length; i++) {
			Sessions.tile(home, home.getString(titles[i]));
			Intent next = Sessions.nextActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(home.getString(titles[i]), next.getStringExtra("name"));
		}
		home.findViewById(R.id.iv_set).performClick();
		assertEquals(SetActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
	}

	@Test
	public void theCloudTileLogsInOnceThenOpensTheCloudHome() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		// The first tap logs into the cloud classroom and records it in the login preferences,
		// with the user id "102" stored in ccr_config.
		Sessions.tile(home, home.getString(R.string.cloudclassroom));
		assertEquals(com.callerix.cloudclassroom_dlyxx.ui.MainActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		assertTrue(prefs("login").getBoolean("isCloudClassRoomLogin", false));
		assertEquals("102", prefs("ccr_config").getString("user_id", null));
		// A second tap, with the stored login flag already set, must still reach the cloud home.
		Sessions.tile(home, home.getString(R.string.cloudclassroom));
		assertEquals(com.callerix.cloudclassroom_dlyxx.ui.MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPasswordChangedElsewhereLogsOutOnTheNextStart() throws Exception {
		Sessions.home("student2", "123456");
		// that home's own login check is answered first: a late answer would store its status 1
		Backend.settle("the first home's login check");
		// Only the stored password is altered; the next home start must treat the account as
		// changed elsewhere.
		prefs("ta_config").edit().putString("password", "changed").commit();
		MainCategoryActivity home = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
		Intent next = Sessions.nextActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// Logging out means three things here: the splash is started with FLAG_ACTIVITY_CLEAR_TOP,
		// the home finishes, and the stored isLogin and status are reset.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
		assertFalse(prefs("login").getBoolean("isLogin", true));
		assertEquals(0, prefs("ta_config").getInt("status", -1));
	}

	@Test
	public void aServerMessageOnStartLeadsToChangingThePassword() throws Exception {
		Backend.start();
		// the account is saved by the login screen, as after an earlier login
		android.app.Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((EditText) splash.findViewById(R.id.et_name)).setText("newcomer");
		((EditText) splash.findViewById(R.id.et_password)).setText("000000");
		// Logging in through the splash stores the newcomer account; its own dialog is dismissed
		// so that the next dialog checked is the one raised by the home start.
		splash.findViewById(R.id.enter).performClick();
		SplashActivityTest.waitForDialog().dismiss();
		Robolectric.buildActivity(MainCategoryActivity.class).setup();
		AlertDialog dialog = SplashActivityTest.waitForDialog();
		assertEquals("首次登录，请修改初始密码", shadowOf(dialog).getMessage());
		SplashActivityTest.ok(dialog);
		assertEquals(ChangePasswordActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
	}

	@Test
	public void aStudentInNoClassIsToldSo() throws Exception {
		Backend.start();
		// The account is written straight into ta_config with status 1 instead of logging in
		// through the splash.
		prefs("ta_config").edit().putString("username", "newcomer").putString("password", "000000").putInt("status", 1).commit();
		MainCategoryActivity home = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
		Sessions.tile(home, home.getString(R.string.training));
		Backend.waitFor("the toast", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "您未分配班级".equals(SplashActivityTest.toast());
			}
		});
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFailedProfileCheckIsReportedAndClosesTheLoadingSign() throws Exception {
		// Only the profile-check route is overridden to answer not found, so the failure reaches
		// the training tile alone.
		Backend.start().route("/jwgl/phone/clazz!findByClassByStduentCase.action", new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request request) {
				return BackendServer.Reply.notFound();
			}
		});
		final MainCategoryActivity home = Sessions.home("student2", "123456");
		Sessions.tile(home, home.getString(R.string.training));
		Backend.waitFor("the toast", new Backend.Condition() {
			@Override
			public boolean holds() {
				return home.getString(R.string.dialog_connect_server_err).equals(SplashActivityTest.toast());
			}
		});
		// On the failure the loading dialog must be dismissed and no screen started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Reads titles from the adapter's NavItems rather than from laid-out views, so tiles that are
	 * not yet drawn still count.
	 */
	private static List<String> titles(MainCategoryActivity home) {
		GridView menu = (GridView) home.findViewById(R.id.gv_menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(((NavItem) menu.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
