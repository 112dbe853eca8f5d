/*
 * Uses UserAdapter's rows but removes any row-level click handling, so taps reach the list's own
 * item click listener.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;

import java.util.ArrayList;

/**
 * 学习情况的学员列表：行与搜索同 UserAdapter，点击交给列表（打开该学员的课程情况）
 */
public class LearningUserAdapter extends UserAdapter {

	public LearningUserAdapter(Context ctx, ArrayList<GroupUser> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Clearing clickable as well matters, because a clickable row consumes the touch before
		// the list's item click can fire.
		view.setOnClickListener(null);
		view.setClickable(false);
		return view;
	}
}
