// Stand-in for zhy flowlayout's TagAdapter (library not served): the items of a TagFlowLayout and its preset selection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
	private List<T> datas;
	/** 预选中的位置 */
	Set<Integer> selected = new HashSet<Integer>();
	/** 使用本适配器的布局,选中列表改变时刷新 */
	TagFlowLayout layout;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public void setSelectedList(Set<Integer> set) {
		selected.clear();
		if (set != null)
			selected.addAll(set);
		if (layout != null)
			layout.refresh();
	}
}
