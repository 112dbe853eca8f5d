/*
 * Displays a course's introduction and its lecturer's avatar, name and description, all read from
 * MyApp.getmCourse() when the view is built. A touch listener on the scroll view asks the hosting
 * CourseDetailActivity to show its title when the user drags down while the view is at the top of
 * a single-video course.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.view.CircularImage;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class IntroFragment extends BaseFragment {
	private CourseDetailActivity parentActivity;
	private int courseware_type;
	@ViewInject(R.id.scrollView)
	ScrollView mScrollView;
	private FragmentActivity ctx;
	@ViewInject(R.id.roundImage_two_border)
	CircularImage iv_portrait;
	@ViewInject(R.id.tv_introduce_name)
	TextView tv_name;
	@ViewInject(R.id.tv_intro)
	TextView tv_intro;
	@ViewInject(R.id.tv_introduce_detail)
	TextView tv_detail;
	private Course course;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		// The host must be a CourseDetailActivity, or this cast throws.
		parentActivity = (CourseDetailActivity) getActivity();
		course = parentActivity.mCourse;
		courseware_type = parentActivity.courseware_type;
		mInflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_intro, null);
		ViewUtils.inject(this, v);
		// Replaces the course read from the activity in onCreate; every text and image below comes
		// from this one.
		course = MyApp.getmCourse();
		// Two full-width spaces are prefixed as a first-line indent.
		tv_intro.setText("　　"+course.getCourse_introduction());
		// The avatar path goes through ImageScal.ImageUrl before bitmapUtils loads it into the
		// circular image.
		bitmapUtils.display(iv_portrait, ImageScal.ImageUrl(course.getLecturer_avatar()));
		tv_name.setText(course.getLecturer());
		tv_detail.setText(course.getLecturer_introduction());
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		return v;
	}
	private class TouchListenerImpl implements View.OnTouchListener {
		private int lastY;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = (int) e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) e.getY();
				int scrollY = v.getScrollY();
				// Fires when the scroll view is at the top and the finger has moved more than 10
				// px down since the press, for example from 200 to 215; only for
				// CourseType.SINGLEVIDEO.
				if (scrollY == 0 && y - lastY > 10&&courseware_type==CourseType.SINGLEVIDEO) {
					parentActivity.showTitle();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}

			// Returning false lets the ScrollView still scroll on the same touch.
			return false;
		}
	}
}
