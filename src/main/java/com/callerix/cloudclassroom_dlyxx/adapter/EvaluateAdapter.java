/*
 * Shows course comments as rows with the commenter's name, time, text and avatar, and a star
 * rating rounded to a whole number. Views are recycled through a holder whose fields xUtils
 * injects from the row layout. refresh swaps the backing list and redraws.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Comment;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private List<Comment> list;

	private LayoutInflater mInflater;
	private Context ctx;
	private BitmapUtils bitmapUtils;

	public EvaluateAdapter(Context c, List<Comment> mListItems) {
		this.ctx = c;
		this.list = mListItems;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	public int getCount() {
		// There is no null guard, so the list given to the constructor or to refresh must be
		// non-null.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CourseListHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_evaluate, null);
			holder = new CourseListHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CourseListHolder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.tv_name.setText(comment.getRealname());
		holder.tv_time.setText(comment.getCreate_time());
		holder.tv_detail.setText(comment.getComment());
		//加载评论人的头像
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		// Loading and failure both show the same blank picture, set before each display so that
		// earlier settings on this BitmapUtils do not carry over.
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		bitmapUtils.display(holder.iv_head_portrait, ImageScal.ImageUrl(comment.getAvatar()));

		double score=comment.getScore();
		// Rounds the score half up to a whole number through BigDecimal, so 3.5 becomes 4 and 3.49
		// becomes 3; the int cast below then drops the zero fraction.
		BigDecimal b = new BigDecimal(score);
		score   =   b.setScale(0,   BigDecimal.ROUND_HALF_UP).doubleValue();

		holder.rb.setRating((int)score);
		return convertView;
	}

	/**
	 * Replaces the data source and redraws; getCount reads its size, so null must not be passed.
	 */
	public void refresh(List<Comment> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	/**
	 * ViewUtils.inject fills each field from the view with the annotated id in item_evaluate.
	 */
	private class CourseListHolder {
		@ViewInject(R.id.tv_detail)
		TextView tv_detail;

		@ViewInject(R.id.tv_name)
		TextView tv_name;

		@ViewInject(R.id.tv_time)
		TextView tv_time;

		@ViewInject(R.id.rb)
		RatingBar rb;

		@ViewInject(R.id.roundImage_two_border)
		CircularImage iv_head_portrait;

	}
}
