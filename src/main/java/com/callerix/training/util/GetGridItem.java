/*
 * Builds the home menu as NavItems whose titles come from string resources through getResString.
 * Two entries open different classes that are both named MainActivity. The first comes from the
 * cloudclassroom_dlyxx.ui package, and the third, written fully qualified, from the training.ui
 * package. Four entries target LocalWebActivity and differ only in title and icon.
 */
package com.callerix.training.util;

import android.app.Activity;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.MainActivity;
import com.callerix.training.bean.NavItem;
import com.callerix.training.ui.LocalWebActivity;
import com.callerix.training.ui.SubjectActivity;
import com.callerix.training.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

/*
* 首页菜单数据列表
*/
public class GetGridItem {
	/**
	 * Builds the eight home-menu items in display order, creating a new list on each call.
	 */
	public static List<NavItem> getList(Activity ctx) {
		List<NavItem> list = new ArrayList<NavItem>();
		NavItem it1 = new NavItem();
		it1.setTitle(getResString(R.string.cloudclassroom, ctx));
		it1.setIcon(R.drawable.icon_3);
		// Resolves to the imported MainActivity from the cloudclassroom_dlyxx.ui package.
		it1.setDemo(new NavItem.DemoInfo(MainActivity.class));
		list.add(it1);

		NavItem it2 = new NavItem();
		it2.setTitle(getResString(R.string.tv_jxqk, ctx));
		it2.setIcon(R.drawable.jxqk);
		it2.setDemo(new NavItem.DemoInfo(WebActivity.class));
		list.add(it2);

		NavItem it3 = new NavItem();
		it3.setTitle(getResString(R.string.training, ctx));
		it3.setIcon(R.drawable.icon_2);
		// Fully qualified because the import already binds the simple name MainActivity to the
		// other package's class.
		it3.setDemo(new NavItem.DemoInfo(com.callerix.training.ui.MainActivity.class));
		list.add(it3);

		NavItem it4 = new NavItem();
		it4.setTitle(getResString(R.string.my_assessment, ctx));
		it4.setIcon(R.drawable.pinggu);
		it4.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it4);

		NavItem it5 = new NavItem();
		it5.setTitle(getResString(R.string.my_measurement, ctx));
		it5.setIcon(R.drawable.ceiping);
		it5.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it5);

		NavItem it6 = new NavItem();
		it6.setTitle(getResString(R.string.my_research, ctx));
		it6.setIcon(R.drawable.diaoyan);
		it6.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it6);
		
		NavItem it7 = new NavItem();
		it7.setTitle(getResString(R.string.tv_xykq, ctx));
		it7.setIcon(R.drawable.xykq);
		it7.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(it7);

		NavItem it8 = new NavItem();
		it8.setTitle(getResString(R.string.item_move_classroom, ctx));
		it8.setIcon(R.drawable.ta_ydkt);
		it8.setDemo(new NavItem.DemoInfo(SubjectActivity.class));
		list.add(it8);

		return list;
	}

	/**
	 * Thin wrapper over Resources.getString; an unknown id makes the platform throw
	 * Resources.NotFoundException.
	 */
	public static String getResString(int resId, Activity ctx) {
		return ctx.getResources().getString(resId);
		

	}
}
