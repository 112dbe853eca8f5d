/*
 * Lists recordings with title, creation time and, unless type is 2, a duration formatted from
 * seconds. Each row's delete control reports its position to the registered listener. The row at
 * the selected position shows an animated GIF, and setPosition moves that marker and refreshes the
 * list. The delete flag is only stored and returned to callers.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.util.FileUtil;
import com.callerix.cloudclassroom_dlyxx.widget.OnDeleteListioner;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MyRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyMultimedia> mlist;

	private OnDeleteListioner mOnDeleteListioner;

	/**
	 * -1 means no row shows the GIF, since no list position equals it.
	 */
	private int select_position = -1;

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	private boolean delete = false;
	private int type;

	public MyRecordAdapter(Context mContext, List<MyMultimedia> mlist, int type) {
		this.mContext = mContext;
		this.mlist = mlist;
		this.type = type;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return this.delete;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int pos) {
		return mlist.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ta_item_record, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.createtime);

			viewHolder.tv_duration = (TextView) convertView
					.findViewById(R.id.duration);

			viewHolder.delete_action = (TextView) convertView
					.findViewById(R.id.delete_action);

			viewHolder.gifView = (GifImageView) convertView
					.findViewById(R.id.gif);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new listener is made on every bind so a recycled row reports its current position, not
		// the one it first showed.
		final View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until a listener has been set.
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};

		viewHolder.delete_action.setOnClickListener(mOnClickListener);

		viewHolder.tv_name.setText(mlist.get(position).getTitle());
		String time = mlist.get(position).getCreatetime();
		viewHolder.tv_time.setText(time);
		if (type == 2) {
			// type never changes for an adapter, so rows never need the duration view shown again.
			viewHolder.tv_duration.setVisibility(View.GONE);
		} else {
			// The duration must be a whole number of seconds in text, or parseInt throws
			// NumberFormatException.
			int duration = Integer.parseInt(mlist.get(position).getDuration());
			viewHolder.tv_duration.setText(FileUtil
					.secToTime(duration));
		}

		if (select_position == position) {
			viewHolder.gifView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.gifView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_duration;
		public TextView delete_action;
		public GifImageView gifView;
	}

	/**
	 * Replaces the whole list. select_position is kept, so the GIF then marks the same index in
	 * the new list.
	 */
	public void setlist(List<MyMultimedia> list) {
		this.mlist = list;
		notifyDataSetChanged();
	}

	/**
	 * Pass -1 to clear the marker.
	 */
	public void setPosition(int pos) {
		select_position = pos;
		notifyDataSetChanged();
	}
}
