/*
 * Lists Channel1 names in item_channel rows. It starts empty and shows nothing until setList hands
 * it a list, which also replaces the context used to inflate rows.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Channel1;

import java.util.ArrayList;

/**
 * 课程导航的频道列表（专题频道、岗位频道），下载完成后 setList 填入
 */
public class PopupWindowAdapter extends BaseAdapter {
	private Activity ctx;
	/**
	 * Non-null from the start, so getCount returns 0 before data arrives.
	 */
	private ArrayList<Channel1> list = new ArrayList<Channel1>();

	public PopupWindowAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	/**
	 * Keeps the given list by reference, so later changes to it show on the next redraw.
	 */
	public void setList(Activity ctx, ArrayList<Channel1> list) {
		this.ctx = ctx;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_channel, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		// Only the channel name is bound; the row has no click handler of its own.
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
