/*
 * Robolectric tests for the Evaluate tab of a course page: the paged comment list in a
 * PullToRefreshListView, its offline cache per course, and the rating popup used to add or edit
 * the learner's comment. Every test goes through evaluate, which builds CourseDetailActivity,
 * clicks the tab and waits until ll_pj or ll_mypj is visible. A submitted comment swaps the first
 * for the second. Shown comments are read from the list adapter, and what the backend stored is
 * checked directly through CoursePage.ask.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Comment;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CoursePage;
import com.callerix.training.MyApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The comments of a course, paged, and the learner's own rating sent. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFragmentTest {

	/** The course page on its Evaluate tab, once the first page of comments is in. */
	private static CourseDetailActivity evaluate(String user, String course) throws Exception {
		return evaluate(CoursePage.intent(user, course));
	}

	/**
	 * Waits for either panel, as which one shows depends on whether the learner already has a
	 * comment on the course.
	 */
	private static CourseDetailActivity evaluate(Intent course) throws Exception {
		final CourseDetailActivity page = CoursePage.shown(Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get());
		page.findViewById(R.id.id_evaluate_tv).performClick();
		Backend.waitFor("the comments", new Backend.Condition() {
			@Override
			public boolean holds() {
				return page.findViewById(R.id.ll_pj).getVisibility() == View.VISIBLE
						|| page.findViewById(R.id.ll_mypj).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	private static PullToRefreshListView pull(CourseDetailActivity page) {
		return (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
	}

	private static List<Comment> comments(CourseDetailActivity page) {
		// Keeps only Comment items, so any other row in the adapter is skipped.
		ListAdapter adapter = pull(page).getRefreshableView().getAdapter();
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Comment) {
				list.add((Comment) adapter.getItem(i));
			}
		}
		return list;
	}

	private static PopupWindow popup() {
		// Robolectric gives null here when no popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void commentsAreListedNewestFirstAndPagingAddsNoneTwice() throws Exception {
		final CourseDetailActivity page = evaluate("student", "领导力与团队管理");
		List<Comment> list = comments(page);
		// Two comments, newest first; ll_mypj stays hidden since this learner has no comment on
		// course 1001.
		assertEquals(2, list.size());
		assertEquals("讲得清楚，节奏稍快。", list.get(0).getComment());
		assertEquals("案例丰富，很实用。", list.get(1).getComment());
		assertEquals(View.GONE, page.findViewById(R.id.ll_mypj).getVisibility());

		// The next page is cached as 1001_comment1.json in the user's JSON folder; its length
		// rising above 0 shows that page has been answered.
		final File next = new File(MyApp.getUserJsonDir(), "1001_comment1.json");
		// The listener is read from the private field mOnRefreshListener and called directly, as a
		// pull gesture would.
		PullToRefreshBase.OnRefreshListener<ListView> more = ReflectionHelpers.getField(pull(page), "mOnRefreshListener");
		more.onRefresh(pull(page));
		Backend.waitFor("the next page", new Backend.Condition() {
			@Override
			public boolean holds() {
				return next.length() > 0;
			}
		});
		CoursePage.idle();
		// Still 2 after paging, so no comment is added twice.
		assertEquals(2, comments(page).size());

		Backend.Condition done = new Backend.Condition() {
			@Override
			public boolean holds() {
				return !pull(page).isRefreshing();
			}
		};
		// With the backend down two failures are tried, no cached page and an HTML error page in
		// the cache; in both the refresh must end and the list stay at 2.
		Backend.down();
		try {
			assertTrue(next.delete());
			pull(page).setRefreshing(false);
			more.onRefresh(pull(page));
			Backend.waitFor("the failed page without a cache", done);
			FileWriter error = new FileWriter(next);
			error.write("<html><body>502 Bad Gateway</body></html>");
			error.close();
			pull(page).setRefreshing(false);
			more.onRefresh(pull(page));
			Backend.waitFor("the failed page with an error page cached", done);
			assertEquals(2, comments(page).size());
		} finally {
			// Restarting in finally brings the backend back even when an assertion fails.
			Backend.start();
		}
	}

	@Test
	public void offlineEachCourseShowsItsOwnComments() throws Exception {
		Intent audio = CoursePage.intent("student", "沟通技巧音频课");
		List<Comment> own = comments(evaluate(audio));
		// Course 1001 is loaded with a copy of the audio intent so its comments are cached after
		// the audio course's.
		evaluate(new Intent(audio).putExtra("course_id", 1001));
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device report no connection, so the next load must use
		// the audio course's own cached comments.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<Comment> offline = comments(evaluate(audio));
		assertEquals(own.size(), offline.size());
		assertEquals(own.get(0).getComment(), offline.get(0).getComment());
	}

	@Test
	public void aJoinedLearnerRatesTheCourse() throws Exception {
		final CourseDetailActivity page = evaluate("student2", "公文写作规范");
		// nanoTime makes the text unique, so the later contains check cannot match an earlier
		// stored comment.
		String words = "格式讲解清楚 " + System.nanoTime();
		// Tapping the fourth star opens the popup with its rating preset to 4.
		page.findViewById(R.id.iv4).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		assertEquals(4f, ((RatingBar) popup.getContentView().findViewById(R.id.rb_pop)).getRating(), 0f);
		((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText(words);
		popup.getContentView().findViewById(R.id.iv_sub).performClick();
		CoursePage.waitToast("提交评论成功！");
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_mypj).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_pj).getVisibility());
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.ll_mypj).findViewById(R.id.rb)).getRating(), 0f);
		// Asks the backend for course 1002's comments as user 102 and finds the submitted text
		// there.
		assertTrue(CoursePage.ask("comment!list", "course_id=1002&comment_id=&user_id=102").contains(words));
	}

	@Test
	public void theLearnersOwnCommentOpensForEditing() throws Exception {
		CourseDetailActivity page = evaluate("student", "沟通技巧音频课");
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_mypj).getVisibility());
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.ll_mypj).findViewById(R.id.rb)).getRating(), 0f);
		// tv_edit opens the popup filled with the learner's stored text and rating.
		page.findViewById(R.id.tv_edit).performClick();
		View popup = popup().getContentView();
		assertEquals("音频配合课件，效果不错。", ((EditText) popup.findViewById(R.id.et_comment)).getText().toString());
		assertEquals(4f, ((RatingBar) popup.findViewById(R.id.rb_pop)).getRating(), 0f);
	}

	@Test
	public void aLearnerWhoHasNotJoinedCannotRate() throws Exception {
		CourseDetailActivity page = evaluate("staff", "领导力与团队管理");
		page.findViewById(R.id.iv3).performClick();
		assertEquals(page.getString(R.string.tv_jion_course), CoursePage.toast());
		assertNull(popup());
		// No popup, and the backend reply for user 301 holds no mycomment object.
		assertFalse(CoursePage.ask("comment!list", "course_id=1001&comment_id=&user_id=301").contains("\"mycomment\":{"));
	}
}
