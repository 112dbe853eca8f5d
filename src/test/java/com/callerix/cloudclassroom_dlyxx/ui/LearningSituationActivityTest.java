/*
 * Walks a head teacher through the learning-situation flow: the seventh tile (index 6) of the
 * first class page opens the member list, a tap on the first member opens that student's course
 * list, and each course row is checked against the backend. The course screen is built from the
 * intent the member tap produced, so the test also fixes which extras carry the student and the
 * class.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Learning situation: a head teacher's class members, then one student's courses. */
@RunWith(RobolectricTestRunner.class)
public class LearningSituationActivityTest {

	@Test
	public void headTeacherSeesAStudentsProgressInEachClassCourse() throws Exception {
		LearningSituationActivity screen = CloudScreens.open(LearningSituationActivity.class,
				CloudScreens.tile(CloudScreens.classPage("teacher", 0), 6));
		assertEquals("移动学习情况", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		AdapterView<?> students = CloudScreens.rows(screen, R.id.mList, 2);
		assertEquals("张明", CloudScreens.text(students, 0, R.id.tv_name));
		shadowOf((ListView) students).performItemClick(0);
		Intent intent = Sessions.nextActivity();
		// The defaults of 0 make a missing extra fail the test, because the expected ids are 101
		// and 1.
		assertEquals(101, intent.getIntExtra("student_id", 0));
		assertEquals(1, intent.getIntExtra("class_id", 0));

		StudentCourseListActivity courses = CloudScreens.open(StudentCourseListActivity.class, intent);
		assertEquals("移动学习情况", ((TextView) courses.findViewById(R.id.tv_title)).getText().toString());
		AdapterView<?> list = CloudScreens.rows(courses, R.id.mList, 3);
		// The expected rows come from the same backend query, with class_id and user_id matching
		// the extras above, so the test follows fixture data and does not hardcode courses.
		JSONArray expected = new JSONObject(CloudScreens.ask("clazz!studentCourse", "class_id=1&user_id=101")).getJSONArray("course");
		assertEquals(expected.length(), list.getAdapter().getCount());
		for (int i = 0; i < expected.length(); i++) {
			JSONObject course = expected.getJSONObject(i);
			assertEquals(course.getString("course_name"), CloudScreens.text(list, i, R.id.tv_name));
			assertEquals("学习进度：" + course.getInt("progress") + "%", CloudScreens.text(list, i, R.id.tv_progress));
			int status = course.getInt("status");
			// Status 1 expects the completed label, 0 the not-completed label, and any other value
			// the third label; for example, status 2 expects the third.
			assertEquals("完成状态：" + (status == 1 ? "已完成" : status == 0 ? "未完成" : "未选课"), CloudScreens.text(list, i, R.id.tv_status));
		}
	}
}
