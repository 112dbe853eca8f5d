/*
 * Binds Category entries into subject rows that show a title, a course count whose digits appear
 * in a highlight color, and a logo image. getView reuses a holder whose fields xUtils
 * ViewUtils.inject fills from the @ViewInject ids. It builds the count text from the
 * tv_course_count string resource and loads the logo through a shared BitmapUtils.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Category;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;

	private List<Category> list;

	private BitmapUtils bitmapUtils;

	public SubjectAdapter(Context c, List<Category> mlist) {
		this.ctx = c;
		this.list = mlist;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_subject, null);
			holder = new SubjectHolder();
			// inject looks up each annotated field by its id inside the inflated row, so those ids
			// must exist in ta_item_subject.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubjectHolder) convertView.getTag();
		}

		Category category = list.get(position);

		holder.tv_title.setText(category.getName());

		// 课程数用高亮颜色显示
		int num = category.getCourse_count();
		// tv_course_count is used as a String.format pattern, with the count as its only argument.
		String result = String.format(
				ctx.getResources().getString(R.string.tv_course_count), num);

		// The span covers the first occurrence of the count's digits. For example, with num 12 and
		// result "12 courses", start is 0 and end is 2. The format must contain the number as
		// text.
		int start = result.indexOf(String.valueOf(num));
		int end = start + String.valueOf(num).length();

		SpannableStringBuilder style = new SpannableStringBuilder(result);
		style.setSpan(
				new ForegroundColorSpan(ctx.getResources().getColor(
						R.color.color_radiobutton)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.tv_num.setText(style);

		// The default images are set on the shared BitmapUtils before each load, so they apply to
		// this logo's loading and failure states.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		bitmapUtils.display(holder.iv_logo, category.getUrl());

		return convertView;
	}

	/**
	 * Swaps the list and asks attached views to rebind.
	 */
	public void setList(List<Category> mlist) {
		this.list = mlist;
		this.notifyDataSetChanged();
	}

	/**
	 * Its fields are filled by ViewUtils.inject from the ids in their annotations, not by hand.
	 */
	private class SubjectHolder {

		@ViewInject(R.id.tv_title)
		TextView tv_title;

		@ViewInject(R.id.tv_num)
		TextView tv_num;

		@ViewInject(R.id.iv_logo)
		ImageView iv_logo;

	}

}
