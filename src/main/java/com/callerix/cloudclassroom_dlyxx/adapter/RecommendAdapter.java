/*
 * Fills a two-column grid of recommended courses. Each cell shows the course logo loaded by xUtils
 * BitmapUtils, the course name and the lecturer. Tapping a cell opens CourseDetailActivity with
 * the course_id extra. Rows are recycled through a holder whose fields ViewUtils injects from the
 * @ViewInject ids.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.RecommendCourse;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

//推荐课程
public class RecommendAdapter extends BaseAdapter {

	private Context ctx;

	private LayoutInflater mInflater;

	private List<RecommendCourse> mList;
	
	private BitmapUtils bitmapUtils;

	public RecommendAdapter(Context ctx, List<RecommendCourse> mList) {
		this.ctx = ctx;
		this.mList = mList;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The BitmapUtils instance comes from BitmapHelp rather than being created per adapter.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RecommendCourse, so callers must index mList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_course_item, null);
			holder = new MyHolder();
			// Fills the holder's annotated fields by looking up their ids in the new view, once
			// per inflated cell.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		final RecommendCourse recommendCourse = mList.get(position);
		// Half the screen width minus a 20 px margin, with a 326:252 image ratio. For example, a
		// 1080 px screen gives 520 wide and 520*252/326 = 401 high.
		int width = MyApp.getWidth() / 2 - 20;
		int height = width * 252 / 326;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		holder.iv_course.setLayoutParams(params);
		String url=ImageScal.ImageUrl(recommendCourse.getLogo2());
		// The same drawable serves as both the loading and the failure placeholder; it is set
		// again on every bind, before display starts.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		bitmapUtils.display(holder.iv_course, url);
		holder.tv_coursename.setText(recommendCourse.getCourse_name());
		holder.tv_courselecturer.setText(recommendCourse.getLecturer());
		// The listener is replaced on each bind, so a recycled cell opens the course at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, CourseDetailActivity.class);
				intent.putExtra("course_id", recommendCourse.getCourse_id());
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the three cell views so a recycled cell is updated without looking them up again.
	 */
	static class MyHolder {
		@ViewInject(R.id.iv_course)
		private ImageView iv_course;
		@ViewInject(R.id.tv_coursename)
		private TextView tv_coursename;
		@ViewInject(R.id.tv_courselecturer)
		private TextView tv_courselecturer;

	}
}
