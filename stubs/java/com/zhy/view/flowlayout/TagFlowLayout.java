// Stand-in for zhy flowlayout's TagFlowLayout (library not served): one tag per adapter item, a click toggles its selection.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
	private TagAdapter adapter;
	private Set<Integer> selected = new HashSet<Integer>();
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setAdapter(TagAdapter adapter) {
		this.adapter = adapter;
		adapter.layout = this;
		refresh();
	}

	/** 按适配器重建标签,选中状态取适配器的预选列表 */
	@SuppressWarnings("unchecked")
	void refresh() {
		removeAllViews();
		selected.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			addView(tag);
			if (adapter.selected.contains(i)) {
				selected.add(i);
				tag.setSelected(true);
			}
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts no cap on how many tags can be selected; the library's limit, set by
					// its max_select attribute or setMaxSelectCount, is not imitated here.
					boolean select = !selected.contains(position);
					if (select)
						selected.add(position);
					else
						selected.remove(position);
					v.setSelected(select);
					if (onSelectListener != null)
						onSelectListener.onSelected(new HashSet<Integer>(selected));
				}
			});
		}
	}
}
