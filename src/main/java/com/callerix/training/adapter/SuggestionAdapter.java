/*
 * Supplies the rows of a list view from a list of Suggestion objects. Each row shows the
 * submitter's realname, create_time and content in ta_item_suggestion. The constructor keeps the
 * caller's list and a LayoutInflater, and getCount, getItem and getView all index into that list.
 * setList replaces the list and calls notifyDataSetChanged so the rows are drawn again.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Suggestion;

import java.util.List;

/**
 * 班级的意见建议：提交人、时间和内容
 */
public class SuggestionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Suggestion> list;

	public SuggestionAdapter(Context ctx, List<Suggestion> list) {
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

	/**
	 * A new row and its ViewHolder are built only when no recycled convertView is offered.
	 * Otherwise the holder is read back from the view's tag, so each row view is set up only once.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_suggestion, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Suggestion mSuggestion = list.get(position);
		holder.tv_name.setText(mSuggestion.getRealname());
		holder.tv_time.setText(mSuggestion.getCreate_time());
		holder.tv_content.setText(mSuggestion.getContent());
		return convertView;
	}

	public void setList(List<Suggestion> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tv_name, tv_time, tv_content;
	}
}
