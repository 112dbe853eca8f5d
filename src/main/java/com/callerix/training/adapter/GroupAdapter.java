/*
 * Shows group names in a popup list as plain TextViews. The row at selectItem gets blue text on a
 * light background, and all other rows get dark text on white. Position 0 is selected until
 * setSelectItem is called.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

import java.util.ArrayList;

/**
 * 班级通讯录的分组弹窗（第一项为“全部”），选中的一项高亮
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<String> list;

	private int selectItem = 0;

	public GroupAdapter(Context ctx, ArrayList<String> list) {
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_text, null);
		}
		// The root of the ta_item_text layout is itself the TextView, so the row view is cast
		// directly.
		TextView tv_name = (TextView) convertView;
		tv_name.setText(list.get(position));
		// 选中的分组用蓝色显示
		if (position == selectItem) {
			tv_name.setTextColor(0xFF2E8BEF);
			tv_name.setBackgroundColor(0xFFE8EEF5);
		} else {
			// Colors are reset here because a recycled view may still carry the highlight from
			// another position.
			tv_name.setTextColor(0xFF333333);
			tv_name.setBackgroundColor(0xFFFFFFFF);
		}
		return convertView;
	}

	/**
	 * Only stores the index. The highlight moves when rows are next drawn, so the caller must
	 * refresh the list to see the change.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
