/*
 * Reuses the training schedule adapter unchanged and adds only a public setData that passes a new
 * Course list to the inherited setlist.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;

import com.callerix.training.bean.Course;

import java.util.List;

/**
 * 班级教学日程：与培训课表同样的行（TCourse 的课即培训的 Course），换日期时 setData
 */
public class ScheduleAdapter extends com.callerix.training.adapter.ScheduleAdapter {

	public ScheduleAdapter(Context c, List<Course> list) {
		super(c, list);
	}

	public void setData(List<Course> list) {
		setlist(list);
	}
}
