/*
 * Lists CourseNav titles in item_menu rows and colours the row at selectIndex differently.
 * refreshList moves the highlight and redraws. Subclasses use another data source by overriding
 * getCount, getItem and getTitle.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.CourseNav;

import java.util.List;

/**
 * 学习课程右侧菜单：课件里的各个文档，正在看的一项高亮
 */
public class MenuAdapter extends BaseAdapter {
	private Activity ctx;
	private List<CourseNav> list;
	/**
	 * Index of the highlighted row; it may be set beyond the list, in which case no row is
	 * highlighted.
	 */
	private int selectIndex;

	public MenuAdapter(Activity ctx, List<CourseNav> list, int selectIndex) {
		this.ctx = ctx;
		this.list = list;
		this.selectIndex = selectIndex;
	}

	public void refreshList(int position) {
		selectIndex = position;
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_menu, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		tv.setText(getTitle(position));
		// The colour is set in both cases, so recycled rows lose an old highlight.
		tv.setTextColor(ctx.getResources().getColor(position == selectIndex ? R.color.orage : R.color.white));
		return convertView;
	}

	/**
	 * getView reads titles only through this hook, which lets a subclass supply titles from its
	 * own list.
	 */
	protected String getTitle(int position) {
		return list.get(position).getTitle();
	}
}
