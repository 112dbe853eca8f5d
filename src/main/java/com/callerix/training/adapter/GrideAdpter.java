/*
 * Feeds the home screen's function grid. Each NavItem supplies a title and an icon drawable id,
 * which are bound through a reused GridHolder. The list starts empty, so the grid shows nothing
 * until setList supplies items.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页（MainCategoryActivity）功能九宫格：图标和标题
 */
public class GrideAdpter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<NavItem> list = new ArrayList<NavItem>();

	/**
	 * Only the inflater is taken from the activity; no list is passed in here.
	 */
	public GrideAdpter(Activity ctx) {
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		GridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_main_item, null);
			holder = new GridHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_iv_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_bg);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getTitle());
		// getIcon must return a drawable resource id, because the value goes to setImageResource
		// rather than to an image loader.
		holder.iv.setImageResource(list.get(position).getIcon());
		return convertView;
	}

	/**
	 * Swaps the reference and redraws the whole grid.
	 */
	public void setList(List<NavItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class GridHolder {
		TextView tv_name;
		ImageView iv;
	}
}
