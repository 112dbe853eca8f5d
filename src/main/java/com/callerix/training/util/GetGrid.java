/*
 * Builds the seventeen-entry navigation grid for the training section. Each NavItem gets a
 * localized title from the activity's resources, a drawable icon and a DemoInfo naming the
 * activity to open. Entries appear in the order they are added, not in the order of their variable
 * numbers, so it16 comes before it14 and it15. A new list is made on each call, and nothing is
 * cached or shared.
 */
package com.callerix.training.util;

import android.app.Activity;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.ui.ChatActivity;
import com.callerix.training.ui.DataManageActivity;
import com.callerix.training.ui.FeedbackActivity;
import com.callerix.training.ui.GroupDiscussActivity;
import com.callerix.training.ui.GroupListActivity;
import com.callerix.training.ui.HotelActivity;
import com.callerix.training.ui.LocalWebActivity;
import com.callerix.training.ui.MessageActivity;
import com.callerix.training.ui.MicroLogisticsActivity;
import com.callerix.training.ui.PhotoActivity;
import com.callerix.training.ui.StaffActivity;
import com.callerix.training.ui.TeachingScheduleActivity;
import com.callerix.training.ui.XYaddressActivity;

import java.util.ArrayList;
import java.util.List;

public class GetGrid {

	/**
	 * The activity is used only to resolve string resources. Callers receive the entries in
	 * insertion order, so inserting or moving a block shifts the index of every later item.
	 */
	public static List<NavItem> getlist(Activity c) {
		List<NavItem> list = new ArrayList<NavItem>();
		NavItem it3 = new NavItem();
		it3.setTitle(c.getResources().getString(R.string.item_sign_in));
		it3.setIcon(R.drawable.menu3);
		it3.setDemo(new NavItem.DemoInfo(TeachingScheduleActivity.class));
		list.add(it3);

		NavItem it2 = new NavItem();
		it2.setTitle(c.getResources().getString(R.string.item_notification));
		it2.setIcon(R.drawable.menu2);
		it2.setDemo(new NavItem.DemoInfo(MessageActivity.class));
		list.add(it2);

		// 课程计划
		NavItem jhjh = new NavItem();
		jhjh.setTitle(c.getResources().getString(R.string.teachering_plan));
		jhjh.setIcon(R.drawable.jxjh);
		// LocalWebActivity is the target of four entries here (this one, it16, it14 and it15),
		// which differ only in title and icon.
		jhjh.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(jhjh);

		NavItem it4 = new NavItem();
		it4.setTitle(c.getResources().getString(R.string.item_teach_data));
		it4.setIcon(R.drawable.menu4);
		// DataManageActivity is opened both by this entry and by it11, which differ only in title
		// and icon.
		it4.setDemo(new NavItem.DemoInfo(DataManageActivity.class));
		list.add(it4);

		NavItem it5 = new NavItem();
		it5.setTitle(c.getResources().getString(R.string.item_schoolmate_list));

		it5.setIcon(R.drawable.menu5);
		it5.setDemo(new NavItem.DemoInfo(GroupListActivity.class));
		list.add(it5);

		NavItem it6 = new NavItem();
		it6.setTitle(c.getResources().getString(R.string.item_teacher_list));
		it6.setIcon(R.drawable.menu6);
		it6.setDemo(new NavItem.DemoInfo(StaffActivity.class));
		list.add(it6);

		NavItem it7 = new NavItem();
		it7.setTitle(c.getResources().getString(R.string.item_group_discussion));
		it7.setIcon(R.drawable.menu7);
		it7.setDemo(new NavItem.DemoInfo(GroupDiscussActivity.class));
		list.add(it7);

		NavItem it8 = new NavItem();
		it8.setTitle(c.getResources().getString(R.string.item_accommodation));
		it8.setIcon(R.drawable.menu8);
		it8.setDemo(new NavItem.DemoInfo(HotelActivity.class));
		list.add(it8);

		NavItem it9 = new NavItem();
		it9.setTitle(c.getResources().getString(R.string.item_class_communication));
		it9.setIcon(R.drawable.menu9);
		it9.setDemo(new NavItem.DemoInfo(ChatActivity.class));
		list.add(it9);

		NavItem it10 = new NavItem();
		it10.setTitle(c.getResources().getString(R.string.item_class_album));
		it10.setIcon(R.drawable.menu10);
		it10.setDemo(new NavItem.DemoInfo(PhotoActivity.class));
		list.add(it10);

		NavItem it11 = new NavItem();
		it11.setTitle(c.getResources().getString(R.string.item_homework_share));
		it11.setIcon(R.drawable.menu11);
		// Same target class as it4.
		it11.setDemo(new NavItem.DemoInfo(DataManageActivity.class));
		list.add(it11);

		NavItem it12 = new NavItem();
		it12.setTitle(c.getResources().getString(R.string.item_opinion_suggestion));
		it12.setIcon(R.drawable.menu12);
		it12.setDemo(new NavItem.DemoInfo(FeedbackActivity.class));
		list.add(it12);

		NavItem it13 = new NavItem();
		it13.setTitle(c.getResources().getString(R.string.item_micro_logistics));
		// This item uses the menu19 icon rather than menu13, breaking the pattern of the other
		// entries.
		it13.setIcon(R.drawable.menu19);
		it13.setDemo(new NavItem.DemoInfo(MicroLogisticsActivity.class));
		list.add(it13);

		// Added before it14 and it15 despite its number, so it is the 14th entry of the list.
		NavItem it16 = new NavItem();
		it16.setTitle(c.getResources().getString(R.string.item_wjdc));
		it16.setIcon(R.drawable.menu16);
		it16.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it16);

		NavItem it14 = new NavItem();
		it14.setTitle(c.getResources().getString(R.string.item_xy_jj));
		it14.setIcon(R.drawable.menu14);
		it14.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it14);

		NavItem it15 = new NavItem();
		it15.setTitle(c.getResources().getString(R.string.item_xy_fg));
		it15.setIcon(R.drawable.menu15);
		it15.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it15);

		NavItem it17 = new NavItem();
		it17.setTitle(c.getResources().getString(R.string.item_xy_address));
		it17.setIcon(R.drawable.menu17);
		it17.setDemo(new NavItem.DemoInfo(XYaddressActivity.class));
		// Last entry; the list ends with 17 items.
		list.add(it17);

		return list;
	}

}
