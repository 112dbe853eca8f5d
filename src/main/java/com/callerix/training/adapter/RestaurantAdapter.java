/*
 * Supplies the rows of a list view from a list of Restaurant objects. The constructor keeps the
 * caller's list and gets a LayoutInflater. getCount, getItem and getView all read that same list.
 * getView fills ta_item_restaurant with a restaurant's title, time and location. setList swaps in
 * another list and calls notifyDataSetChanged, so the list view asks for its count and rows again.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Restaurant;

import java.util.ArrayList;

/**
 * 就餐信息：餐厅名称、就餐时间和地点
 */
public class RestaurantAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<Restaurant> list;

	public RestaurantAdapter(Context ctx, ArrayList<Restaurant> list) {
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The item id is just the position, so ids shift whenever setList replaces the list or
		// items move.
		return position;
	}

	/**
	 * Rows are recycled. A view is inflated, and its three TextViews are looked up, only when
	 * convertView is null. The ViewHolder kept as the view's tag lets a reused row skip
	 * findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_restaurant, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Restaurant mRestaurant = list.get(position);
		holder.tv_title.setText(mRestaurant.getTitle());
		holder.tv_time.setText(mRestaurant.getRest_time());
		holder.tv_location.setText(mRestaurant.getLocation());
		return convertView;
	}

	public void setList(ArrayList<Restaurant> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tv_title, tv_time, tv_location;
	}
}
