/*
 * Checks the category tab of the cloud home screen. Its list holds a header row at position 0,
 * with the category grid and radio filters, followed by one row per subject. subjects skips that
 * header and reads the names of the subject items, so tests compare plain name lists. Tapping a
 * category reloads subjects from the backend, while the micro-course and all radios filter the
 * loaded subjects, and the last test checks the tab still loads its header when the server is
 * down.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Subject;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category tab, its subjects and a subject's course list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	private static List<String> subjects(ListView list) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 because position 0 is the header, not a Subject.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((Subject) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void categoryTabListsSubjectsAndOpensTheirCourses() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student").get(), 1).getView();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		// Three rows: the header and two subjects.
		CloudHome.rows(list, 3);
		GridView categories = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv_category);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals(Arrays.asList("领导力", "廉洁教育"), subjects(list));

		shadowOf(list).performItemClick(0);
		// Tapping the header starts nothing.
		assertNull(CloudHome.started());
		shadowOf(list).performItemClick(1);
		Intent next = CloudHome.started();
		assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
		// A subject opens the course list with type 8 and that subject's id, 1 for the first.
		assertEquals(8, next.getIntExtra("type", 0));
		assertEquals(1, next.getIntExtra("subject_id", 0));
		ListView courses = (ListView) Robolectric.buildActivity(CourseListActivity.class, next).setup().get().findViewById(R.id.delListView);
		CloudHome.rows(courses, 2);
		// Row 1 of the course list is the audio course used in StudyCourseActivityTest.
		View row = courses.getAdapter().getView(1, null, courses);
		assertEquals("沟通技巧音频课", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
	}

	@Test
	public void anotherCategoryAndTheMicroCourseFilter() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student2").get(), 1).getView();
		final ListView list = (ListView) tab.findViewById(R.id.listView);
		CloudHome.rows(list, 3);
		View header = list.getAdapter().getView(0, null, list);
		// The second category's subjects arrive asynchronously, so the test waits for one of them
		// by name.
		shadowOf((GridView) header.findViewById(R.id.gv_category)).performItemClick(1);
		Backend.waitFor("the second category's subjects", new Backend.Condition() {
			@Override
			public boolean holds() {
				return subjects(list).contains("公文写作");
			}
		});
		assertEquals(Arrays.asList("公文写作", "信息化微课", "应急管理"), subjects(list));
		((RadioButton) header.findViewById(R.id.tv_mic_class)).setChecked(true);
		assertEquals(Arrays.asList("信息化微课"), subjects(list));
		((RadioButton) header.findViewById(R.id.tv_all)).setChecked(true);
		assertEquals(3, subjects(list).size());
	}

	@Test
	public void withoutTheServerOnAFirstVisitTheTabStaysUsable() throws Exception {
		MainActivity home = CloudHome.open("student").get();
		// Waits until the recommend tab has loaded, so taking the server down affects only the
		// category tab.
		Backend.settle("the recommend tab");
		Backend.down();
		try {
			final CategoryFragment tab = (CategoryFragment) CloudHome.tab(home, 1);
			Backend.waitFor("the loading dialog closed", new Backend.Condition() {
				@Override
				public boolean holds() {
					// The loading dialog closing means the failed request has been handled.
					return !tab.dialog_loading.isShowing();
				}
			});
			ListView list = (ListView) tab.getView().findViewById(R.id.listView);
			View header = list.getAdapter().getView(0, null, list);
			((RadioButton) header.findViewById(R.id.tv_mic_class)).setChecked(true);
			((RadioButton) header.findViewById(R.id.tv_all)).setChecked(true);
			// Toggling the filters with no subjects loaded leaves only the header row.
			assertEquals(1, list.getAdapter().getCount());
		} finally {
			Backend.start();
		}
	}
}
