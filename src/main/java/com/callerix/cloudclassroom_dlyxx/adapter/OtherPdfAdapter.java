/*
 * Reuses MenuAdapter's rows and highlight for CourseNavchild items held in this class's own list.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;

import com.callerix.cloudclassroom_dlyxx.bean.CourseNavchild;

import java.util.List;

/**
 * 资料文档的文件列表（左侧弹窗）：行同 MenuAdapter，打开的文件高亮，开始为第一个
 */
public class OtherPdfAdapter extends MenuAdapter {
	private List<CourseNavchild> list;

	public OtherPdfAdapter(Activity ctx, List<CourseNavchild> list) {
		// The parent gets no list, so every parent member that reads it (getCount, getItem,
		// getTitle) is overridden here.
		super(ctx, null, 0);
		this.list = list;
	}

	public void refresh(int position) {
		refreshList(position);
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
	protected String getTitle(int position) {
		return list.get(position).getTitle();
	}
}
