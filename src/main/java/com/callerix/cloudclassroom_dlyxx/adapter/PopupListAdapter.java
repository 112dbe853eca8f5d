/*
 * Fills the course directory popup as an expandable list. Each Directory is a group that shows its
 * own Scorm, with a number from chineseNumberInt.foematInteger, and its child Scorm list under it.
 * The row whose course_sco_id matches indexScoID is coloured orange; other children are gray and
 * other groups are white. Tapping a child, or a group whose child list is empty, dismisses the
 * activity's popupWindow and calls itemViewsingle. That method plays the item through
 * CourseDetailActivity.PlayVideo when it is downloaded or the network is up. It then records the
 * selection and redraws the list, which moves the highlight.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Directory;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.tools.chineseNumberInt;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;

import java.util.List;

public class PopupListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<Directory> list;
	private Activity context;
	private CourseDetailActivity activity;
	private MyDbHelper dbHelper;
	private String indexScoID;
	private NetWorkUtil netWorkUtil;
	/**
	 * Last played group and child. childIndex starts at 0 only when the first group has children,
	 * otherwise -1; -1 also marks that a group row itself was played.
	 */
	private int groupIndex = 0;
	private int childIndex = -1;
	private int courseware_type;

	public PopupListAdapter(CourseDetailActivity activity, Activity context,
			LayoutInflater mInflater, List<Directory> list,
			String indexScoID) {
		this.context = context;
		inflater = mInflater;
		this.list = list;
		this.activity = activity;
		this.indexScoID = indexScoID;
		dbHelper = MyDbHelper.getInstance(context);
		netWorkUtil = NetWorkUtil.getInstance(context);
		if (list.size() > 0) {
			if (list.get(0).getmScorms() != null && list.get(0).getmScorms().size() > 0) {
				childIndex = 0;
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.popup_child_item, null);
		LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_id = (TextView) view.findViewById(R.id.id);
		final Scorm mChildScrom = (Scorm) getChild(groupPosition, childPosition);
		// courseware_type is overwritten with the course type of whichever child row was drawn
		// last.
		Course ScoCourse = dbHelper.findCourseById(mChildScrom.getCourse_id());
		this.courseware_type = ScoCourse.getCourseware_type();
		if (mChildScrom != null) {
			String child_name = mChildScrom.getSco_name();
			tv_name.setText(child_name);
			// Child numbers are shown starting from 1.
			tv_id.setText((childPosition + 1) + "");
		}
		// Highlighting applies only when indexScoID is non-empty, so with no current item every
		// row keeps the default colour.
		if (!TextUtils.isEmpty(indexScoID)
				&& mChildScrom.getCourse_sco_id().equals(indexScoID)) {
			tv_name.setTextColor(context.getResources().getColor(R.color.orage));
			tv_id.setTextColor(context.getResources().getColor(R.color.orage));
		} else {
			tv_id.setTextColor(context.getResources().getColor(
					R.color.darker_gray));
			tv_name.setTextColor(context.getResources().getColor(
					R.color.darker_gray));
		}
		ll_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whether the item is downloaded is checked at click time, not when the row is
				// drawn.
				boolean downloadHave = dbHelper.isDownloadHave(mChildScrom
						.getCourse_sco_id());
				activity.popupWindow.dismiss();
				itemViewsingle(downloadHave, groupPosition, childPosition,
						mChildScrom);
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Scorm> getmScorms = list.get(groupPosition).getmScorms();
		return getmScorms != null ? getmScorms.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.popup_group_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
		final Scorm getmScorm = list.get(groupPosition).getmScorm();
		String text = getmScorm.getSco_name();
		tv_name.setText(text);
		tv_num.setText(chineseNumberInt.foematInteger(groupPosition + 1));
		if (!TextUtils.isEmpty(indexScoID)
				&& getmScorm.getCourse_sco_id().equals(indexScoID)) {
			tv_name.setTextColor(context.getResources().getColor(R.color.orage));
			tv_num.setTextColor(context.getResources().getColor(R.color.orage));
		} else {
			tv_num.setTextColor(context.getResources()
					.getColor(R.color.white));
			tv_name.setTextColor(context.getResources().getColor(
					R.color.white));
		}
		List<Scorm> childScorms = list.get(groupPosition).getmScorms();
		// Only a group with a non-null, empty child list gets a click handler. Groups that have
		// children are used by expanding them, and a group with a null list has no handler.
		if (isshowDownView(childScorms)) {
			ll_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean downloadHave = dbHelper.isDownloadHave(getmScorm
							.getCourse_sco_id());
					activity.popupWindow.dismiss();
					// A child position of -1 records that the group's own Scorm was played.
					itemViewsingle(downloadHave, groupPosition, -1, getmScorm);
				}
			});
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void itemViewsingle(boolean downloadHave, int groupPosition,
			int childPosition, Scorm mScorm) {
		// Plays if a local copy exists or the network is up; otherwise it shows a toast and leaves
		// the selection and highlight unchanged.
		if (downloadHave || netWorkUtil.isNetworkAvailable()) {
			activity.PlayVideo(mScorm);
			this.groupIndex = groupPosition;
			this.childIndex = childPosition;
			// indexScoID is updated before notifyDataSetChanged so that the redraw moves the
			// orange highlight to the item just played.
			this.indexScoID=mScorm.getCourse_sco_id();
			notifyDataSetChanged();
		} else {
			UIs.showToast(context, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Unlike itemViewsingle, it checks neither download state nor network and leaves indexScoID
	 * alone, so the highlighted row does not move.
	 */
	public void onPlay(int groupIndex, int childIndex, Scorm mScorm) {
		activity.PlayVideo(mScorm);
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		notifyDataSetChanged();
	}

	/**
	 * null returns false, an empty list returns true, and a list with any elements returns false.
	 */
	public boolean isshowDownView(List<Scorm> childScorms) {
		boolean flag = false;
		if (childScorms != null && childScorms.size() == 0) {
			flag = true;
		}
		return flag;
	}
}
