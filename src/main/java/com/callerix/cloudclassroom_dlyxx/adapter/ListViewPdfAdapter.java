/*
 * Adapts the shared PDF list adapter to a page width given by the caller, by passing a detached
 * View whose laid-out width equals that width.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.callerix.pdf.MuPDFCore;

/**
 * PDF 每页一行（缩略图或其它文档），页宽直接给出；其余同培训的 ListViewPdfAdapter
 */
public class ListViewPdfAdapter extends com.callerix.training.adapter.ListViewPdfAdapter {

	public ListViewPdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore core, int width) {
		super(mLayoutInflater, core, widthView(mLayoutInflater, width));
	}

	// 父类按 parentView.getWidth() 取页宽
	private static View widthView(LayoutInflater inflater, int width) {
		View view = new View(inflater.getContext());
		// layout sets the bounds directly, so getWidth() returns width even though the view is
		// never attached or measured.
		view.layout(0, 0, width, 0);
		return view;
	}
}
