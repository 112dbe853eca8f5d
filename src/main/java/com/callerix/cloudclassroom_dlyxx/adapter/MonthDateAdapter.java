/*
 * Extends the date strip so labels carry a month suffix, and both the months and the selected cell
 * can be replaced in one redraw.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;

/**
 * 月份条：同 DateAdapter，换年份时 refresh 换成该年的月份
 */
public class MonthDateAdapter extends DateAdapter {

	public MonthDateAdapter(Context ctx, String[] months) {
		super(ctx, months);
	}

	public void refresh(String[] months, int position) {
		// Both fields are set before a single redraw, so no draw uses the old selection with the
		// new array.
		dates = months;
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	protected String getText(int position) {
		return dates[position] + "月";
	}
}
