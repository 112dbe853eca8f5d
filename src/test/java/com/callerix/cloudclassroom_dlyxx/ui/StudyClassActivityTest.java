/*
 * Exercises the my-classes screen and the class-list fragment through CloudScreens, which opens
 * screens as a given user, waits for a list to reach a row count and reads row texts. Each test
 * checks which class rows an account gets, then taps one and reads the extras of the Intent it
 * starts. Rows a teacher manages pass type 1, rows a student attends pass type 0, and the fragment
 * passes no type at all. The offline test reopens the screen after CloudScreens.offline to show
 * the list comes from the last download.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.MyClassFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My classes: the class lists of the learning centre and the class-list fragment. */
@RunWith(RobolectricTestRunner.class)
public class StudyClassActivityTest {

	@Test
	public void headTeacherOpensAManagedClassWithItsLearningSituation() throws Exception {
		// rows waits until the list holds two rows, so the assertions below do not race the
		// download.
		StudyClassActivity screen = CloudScreens.classes("teacher");
		ListView list = (ListView) CloudScreens.rows(screen, R.id.list, 2);
		// The section header is shown for the teacher and hidden for a student, as the next test
		// checks.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout01).getVisibility());
		assertEquals("2025年春季管理能力提升班", CloudScreens.text(list, 0, R.id.tv_name));
		assertEquals("青年骨干业务培训班", CloudScreens.text(list, 1, R.id.tv_name));
		// Position 1 is the second class; its extras carry class id 2, uuid cls-2 and type 1.
		shadowOf(list).performItemClick(1);
		Intent page = Sessions.nextActivity();
		assertEquals(ClassDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("2", page.getStringExtra("class_id"));
		assertEquals("cls-2", page.getStringExtra("uuid"));
		assertEquals("青年骨干业务培训班", page.getStringExtra("name"));
		assertEquals(1, page.getIntExtra("type", 0));
	}

	@Test
	public void studentSeesOnlyTheClassesHeAttends() throws Exception {
		StudyClassActivity screen = CloudScreens.classes("student");
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout01).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2025年春季管理能力提升班", CloudScreens.text(list, 0, R.id.tv_name));
		// Rows in a student's attended list hide the sign-up action.
		assertEquals(View.GONE, CloudScreens.row(list, 0).findViewById(R.id.tv_action).getVisibility());
		shadowOf(list).performItemClick(0);
		// The default of -1 means the test passes only if type 0 is actually put in the Intent.
		assertEquals(0, Sessions.nextActivity().getIntExtra("type", -1));
	}

	@Test
	public void allClassesOfferSignUpAndShowTheServersAnswer() throws Exception {
		StudyClassActivity screen = CloudScreens.classes("student");
		// Switches to the all-classes list, where each row offers sign-up.
		screen.findViewById(R.id.relativeLayout03).performClick();
		ListView list = (ListView) CloudScreens.rows(screen, R.id.list, 2);
		assertEquals("报名", CloudScreens.text(list, 0, R.id.tv_action));
		CloudScreens.row(list, 0).findViewById(R.id.tv_action).performClick();
		// The student already attends the first class, so the server refuses and its message is
		// shown as a toast.
		assertEquals("您已在该班级", CloudScreens.waitToast());
		shadowOf(list).performItemClick(1);
		assertEquals("cls-2", Sessions.nextActivity().getStringExtra("uuid"));
	}

	@Test
	public void offlineTheLastDownloadedListIsShown() throws Exception {
		CloudScreens.classes("teacher");
		// The teacher's list was downloaded above; after this the backend cannot be reached.
		CloudScreens.offline();
		StudyClassActivity again = CloudScreens.open(StudyClassActivity.class, new Intent());
		assertEquals(2, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
		again.findViewById(R.id.relativeLayout03).performClick();
		// The all-classes list was never fetched in this test, so offline it has no rows.
		assertEquals(0, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void classFragmentOpensTheClassPageWithoutTheManagedType() throws Exception {
		CloudScreens.home("teacher");
		// A bare FragmentActivity hosts the fragment, so only the fragment's own code fills the
		// list.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its view exists before rows looks for
		// R.id.list.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyClassFragment()).commitNow();
		AdapterView<?> list = CloudScreens.rows(host, R.id.list, 2);
		assertEquals("青年骨干业务培训班", CloudScreens.text(list, 1, R.id.tv_name));
		shadowOf((ListView) list).performItemClick(0);
		Intent page = Sessions.nextActivity();
		assertEquals("1", page.getStringExtra("class_id"));
		assertEquals("cls-1", page.getStringExtra("uuid"));
		// Unlike the screen, the fragment leaves out the type extra entirely.
		assertFalse(page.hasExtra("type"));
	}
}
