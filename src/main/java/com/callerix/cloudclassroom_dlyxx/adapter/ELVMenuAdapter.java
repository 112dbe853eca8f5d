/*
 * Feeds an expandable list with CourseMenu groups and the entries of each group's getMenu list,
 * drawing both levels with getRow and the same row layout. The highlight is read from the static
 * StudyCourseActivity.mGroupPosition and mChildPosition each time a row is bound, so after those
 * fields change the list must be redrawn for the colours to follow.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.CourseMenu;
import com.callerix.cloudclassroom_dlyxx.ui.StudyCourseActivity;

import java.util.List;

/**
 * 学习课程左侧目录树：章和节，正在播放的章节（StudyCourseActivity.mGroupPosition/mChildPosition）高亮
 */
public class ELVMenuAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<CourseMenu> list;

	public ELVMenuAdapter(LayoutInflater inflater, List<CourseMenu> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null menu counts as zero children, so a chapter without sections can still be shown.
		List<?> menu = list.get(groupPosition).getMenu();
		return menu != null ? menu.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getMenu().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because only the child index is returned; hasStableIds
		// returning false tells the list not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A chapter is highlighted whenever it holds the current item, whichever of its sections
		// that is.
		boolean check = groupPosition == StudyCourseActivity.mGroupPosition;
		return getRow(convertView, list.get(groupPosition).getTitle(), check, 0);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A section is highlighted only when both its chapter index and its own index match.
		boolean check = groupPosition == StudyCourseActivity.mGroupPosition
				&& childPosition == StudyCourseActivity.mChildPosition;
		return getRow(convertView, list.get(groupPosition).getMenu().get(childPosition).getTitle(), check, 1);
	}

	// 节比章多缩进一级
	private View getRow(View convertView, String title, boolean check, int level) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		tv.setText(title);
		// The colour is reset on every bind, so recycled rows never keep an old highlight.
		tv.setTextColor(inflater.getContext().getResources().getColor(check ? R.color.orage : R.color.white));
		int padding = tv.getPaddingTop();
		// Left padding is the top padding times level + 1: with a top padding of 10, chapters get
		// 10 and sections 20. Because it is based on getPaddingTop, which this call leaves
		// unchanged, repeated binds on a recycled row do not add up.
		tv.setPadding(padding * (level + 1), padding, padding, padding);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
