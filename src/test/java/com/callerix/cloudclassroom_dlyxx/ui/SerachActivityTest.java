/*
 * Tests course search, opened from the recommend tab's search icon. results polls until the result
 * list has exactly count rows and joins their names with commas. popup returns the latest popup
 * window, and channels waits until one of its lists holds two rows. The tests cover keyword search
 * and opening a result, filtering by the required-course type and by a job channel, offline lists
 * that stay separate for a keyword and a type, and cancel closing the popup before the screen.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Channel1;
import com.callerix.cloudclassroom_dlyxx.bean.Course;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Course search by keyword or through the navigation popup. */
@RunWith(RobolectricTestRunner.class)
public class SerachActivityTest {

	/** The search screen as the recommend tab's search icon opens it. */
	private static SerachActivity search() throws Exception {
		MainActivity home = CoursePage.home("student");
		// Lets the home's pending work run before the search icon is clicked.
		CoursePage.idle();
		home.findViewById(R.id.iv_search).performClick();
		return Robolectric.buildActivity(SerachActivity.class, Sessions.nextActivity()).setup().get();
	}

	/** The course names the result list shows once it holds count rows. */
	private static String results(SerachActivity a, final int count) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.listView2);
		Backend.waitFor(count + " results", new Backend.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == count;
			}
		});
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// No comma follows the last name: three rows give "a,b,c", and a count of 0 gives "".
			names.append(((Course) list.getAdapter().getItem(i)).getCourse_name()).append(i < count - 1 ? "," : "");
		}
		return names.toString();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static ListView channels(final int id) throws Exception {
		final ListView list = (ListView) popup().getContentView().findViewById(id);
		Backend.waitFor("the channels", new Backend.Condition() {
			@Override
			public boolean holds() {
				// Ready once a list holds exactly two channels.
				return list.getAdapter().getCount() == 2;
			}
		});
		return list;
	}

	@Test
	public void aKeywordFindsTheCourseWhichThenOpens() throws Exception {
		SerachActivity a = search();
		((SearchView) a.findViewById(R.id.search)).setQuery("沟通", true);
		assertEquals("沟通技巧音频课", results(a, 1));
		shadowOf((ListView) a.findViewById(R.id.listView2)).performItemClick(0);
		Intent course = Sessions.nextActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		// The tapped result opens course detail with course_id 1003.
		assertEquals(1003, course.getIntExtra("course_id", 0));
	}

	@Test
	public void theNavigationPopupFiltersByTypeAndChannel() throws Exception {
		SerachActivity a = search();
		a.findViewById(R.id.tv_coursenavigation).performClick();
		assertTrue(popup().isShowing());
		ListAdapter subjects = channels(R.id.subjectlist).getAdapter();
		assertEquals("专业知识", ((Channel1) subjects.getItem(0)).getName());
		popup().getContentView().findViewById(R.id.requiredCourse).performClick();
		// Choosing the required-course type closes the popup and runs the filtered search, which
		// gives three courses in this order.
		assertFalse(popup().isShowing());
		assertEquals("领导力与团队管理,职业道德与廉洁,应急管理实务", results(a, 3));

		// Waits for the channel downloads started by the first opening, so the second opening
		// reads settled lists.
		Backend.settle("the first opening's channel downloads");
		a.findViewById(R.id.tv_coursenavigation).performClick();
		ListView jobs = channels(R.id.joblist);
		assertEquals("技术岗位", ((Channel1) jobs.getAdapter().getItem(1)).getName());
		// Tapping job channel index 1 filters the results to two courses.
		shadowOf(jobs).performItemClick(1);
		assertEquals("信息安全基础,公文写作规范", results(a, 2));
	}

	@Test
	public void aKeywordAndATypeOfTheSameValueKeepTheirOwnOfflineLists() throws Exception {
		SerachActivity a = search();
		a.findViewById(R.id.tv_coursenavigation).performClick();
		popup().getContentView().findViewById(R.id.requiredCourse).performClick();
		String required = results(a, 3);
		((SearchView) a.findViewById(R.id.search)).setQuery("0", true);
		results(a, 0);
		Backend.settle("the keyword search");
		CloudScreens.offline();
		a.findViewById(R.id.tv_coursenavigation).performClick();
		popup().getContentView().findViewById(R.id.requiredCourse).performClick();
		assertEquals(required, results(a, 3));
	}

	@Test
	public void cancelClosesThePopupBeforeTheScreen() throws Exception {
		SerachActivity a = search();
		a.findViewById(R.id.tv_coursenavigation).performClick();
		// The first cancel only closes the open popup and the screen stays; the second cancel
		// finishes the screen.
		a.findViewById(R.id.tv_cancel).performClick();
		assertFalse(popup().isShowing());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tv_cancel).performClick();
		assertTrue(a.isFinishing());
	}
}
