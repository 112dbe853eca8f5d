/*
 * Backs an expandable list with a map from group keys to discussion lists. The constructor copies
 * the keys into an array and sorts it once, so each group position maps to the key at that index
 * in sorted order, and each child is looked up through that array. Group rows show the key. Child
 * rows show one discussion, and the text between the first and last '$' in its participants string
 * is drawn bold and coloured with the markers removed.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Discuss;
import com.callerix.training.util.GetCh;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DiscussAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private LayoutInflater mInflater;

	private Map<String, List<Discuss>> childs; // 二级list里面的条目

	private Object[] keys;

	public DiscussAdapter(Context ctx, Map<String, List<Discuss>> childs) {
		// 获取上下文. 以方便在getView()初始化布局.
		this.ctx = ctx;
		// The key array is a snapshot taken here, so keys added to the map later never become
		// groups. Arrays.sort uses the keys' natural order, which for String keys is
		// lexicographic.
		this.keys = childs.keySet().toArray();
		Arrays.sort(keys);
		this.childs = childs;
		mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return keys.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = (String) keys[groupPosition];
		// A key whose list is null reports zero children instead of failing.
		return childs.get(key) != null ? childs.get(key).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keys[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list view only asks for children below getChildrenCount, which keeps childPosition
		// in range.
		return childs.get(keys[groupPosition]).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child index is returned, so children at the same index in different groups
		// share an id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		LinearLayout layout = null;

		// 装载布局文件为layout对象
		layout = (LinearLayout) mInflater.inflate(R.layout.ta_parent_item, null);

		TextView textView = (TextView) layout.findViewById(R.id.tv_group);

		String key = (String) keys[groupPosition];
		textView.setText(key);

		return layout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		layout = (LinearLayout) mInflater.inflate(
				R.layout.ta_groupdiscuss_item, null);
		TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
		TextView tv_group = (TextView) layout.findViewById(R.id.tv_group);
		TextView tv_topic = (TextView) layout.findViewById(R.id.tv_topic);
		TextView tv_location = (TextView) layout.findViewById(R.id.tv_location);
		TextView tv_participants = (TextView) layout
				.findViewById(R.id.tv_participants);
		Discuss item = (Discuss) getChild(groupPosition,
				childPosition);
		tv_time.setText(item.getTime());
		tv_group.setText(GetCh.getGroupString(item.getGroup_no()));
		tv_topic.setText(item.getTopic());
		tv_location.setText(item.getLocation());

		String participants = item.getParticipants();

		if (participants.contains("$")) {
			// Both marker indexes are taken before the markers are stripped. The span end then
			// corrects for the shift that removing the first marker causes.
			int lastMark = participants.lastIndexOf("$");
			int firstMark = participants.indexOf("$");
			// Every '$' is removed, including any between the first and last ones.
			participants = participants.replace("$", "");
			SpannableStringBuilder style = new SpannableStringBuilder(
					participants);

			ForegroundColorSpan blueSpan = new ForegroundColorSpan(ctx
					.getResources().getColor(R.color.time));

			// The end is lastMark - 1 because removing the first '$' moves the closing marker back
			// one place. For example, "a $Bob$ c" gives firstMark = 2 and lastMark = 6, so the span
			// covers [2,5) of "a Bob c", which is "Bob". With a single '$', lastMark equals
			// firstMark, the end falls before the start and setSpan throws.
			style.setSpan(blueSpan, firstMark, lastMark - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			StyleSpan span = new StyleSpan(Typeface.BOLD);

			// Bold is applied over the same range as the colour.
			style.setSpan(span, firstMark, lastMark - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_participants.setText(style);
		} else {
			tv_participants.setText(item.getParticipants());
		}

		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
