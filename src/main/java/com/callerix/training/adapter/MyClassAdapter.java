/*
 * Shows the names of the user's classes in a picker list, one TextView per MyClass. No holder is
 * needed because the row is only the text view.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.MyClass;

import java.util.ArrayList;

/**
 * 选择班级弹窗：用户所在的各个班级名称
 */
public class MyClassAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<MyClass> list;

	public MyClassAdapter(Context ctx, ArrayList<MyClass> list) {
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
			// The root of ta_item_text is a TextView, so recycled views are cast and reused
			// unchanged.
			convertView = mInflater.inflate(R.layout.ta_item_text, null);
		}
		((TextView) convertView).setText(list.get(position).getClass_name());
		return convertView;
	}
}
