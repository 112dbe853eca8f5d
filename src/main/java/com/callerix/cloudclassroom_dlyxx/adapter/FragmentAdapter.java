/*
 * Serves a list of fragments to a view pager by index and forwards directory refresh requests to
 * any of them that is a DirectoryFragment.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callerix.cloudclassroom_dlyxx.ui.fragment.DirectoryFragment;

import java.util.List;

/**
 * 课程详情的页面适配器：简介、目录、评价、笔记
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The order of this list is the page order.
	 */
	private List<Fragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/**
	 * 通知目录页刷新：groupPosition 为 -1 时刷新整个目录，否则选中该章（childPosition 为 -1）或该节
	 */
	public void getItemPosition(Fragment fragment, boolean isUserHave, int groupPosition, int childPosition) {
		// Any other fragment type is ignored, so callers may pass the current page without
		// checking its type.
		if (fragment instanceof DirectoryFragment) {
			((DirectoryFragment) fragment).updateDate(isUserHave, groupPosition, childPosition);
		}
	}
}
