/*
 * Presents a map of staff as an expandable list: each map key becomes a group header, and its
 * Person list becomes that group's children. The constructor copies and sorts the keys once. Group
 * positions index that sorted array, and the key found there looks up the children in the map.
 * Header and child views are inflated fresh on each call, not recycled.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StaffPersonnelAdapter extends BaseExpandableListAdapter {

	private Context ctx;

	private Map<String, List<Person>> childs;

	private LayoutInflater mInflater;

	private Object[] keys;

	public StaffPersonnelAdapter(Context c, Map<String, List<Person>> staffMap) {
		this.ctx = c;
		// The key array is a snapshot. Keys added to or removed from the map later do not change
		// the groups, but each group's children are read from the map on every call. Sorting uses
		// natural order, so the keys must be mutually comparable.
		keys = staffMap.keySet().toArray();
		Arrays.sort(keys);
		this.childs = staffMap;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getGroupCount() {
		return keys.length;
	}

	public int getChildrenCount(int groupPosition) {
		String title = (String) keys[groupPosition];
		// A key whose list is null counts as having no children.
		return childs.get(title) != null ? childs.get(title).size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return keys[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this reads the list without a null check. It is reached only
		// for child positions that the count allowed.
		return childs.get(keys[groupPosition]).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which match the same data only while the key snapshot and the lists
	 * keep their order.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(
				R.layout.ta_parent_item, null);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.tv_group);
		 // GetCh.getStaffString turns the raw key into the header text.
		 textView.setText(GetCh.getStaffString((String) keys[groupPosition]));
		return linearLayout;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		RelativeLayout linearLayout = (RelativeLayout) mInflater.inflate(
				R.layout.ta_personnel_item, null);

		TextView tv_name = (TextView) linearLayout.findViewById(R.id.tv_name);
		TextView tv_post = (TextView) linearLayout.findViewById(R.id.tv_post);
		ImageView iv=(ImageView)linearLayout.findViewById(R.id.iv_bg);
		TextView tv_leader=(TextView)linearLayout.findViewById(R.id.tv_leader);
		
		Person mPerson = (Person) getChild(groupPosition, childPosition);
		
		// The background image and the leader label are hidden for every person, so only the name
		// and introduction show.
		iv.setVisibility(View.GONE);
		tv_leader.setVisibility(View.GONE);
		
		tv_name.setText(mPerson.getRealname());
		tv_post.setText(mPerson.getIntroduction());
		return linearLayout;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
