/*
 * Shows one page of up to nine navigation items as a three-by-three grid. The page index offsets
 * every grid position into the full list by page * 9. Each cell is sized to a third of the
 * parent's width and height. The item at list index 1 carries a badge with the database helper's
 * new-notice count when that count is above zero.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.db.MyDbHelper;

import java.util.List;

public class GridAdapter extends BaseAdapter {

	private Context ctx;

	private List<NavItem> list;

	private int page;

	private LayoutInflater mInflater;

	private int size;
	private MyDbHelper dbHelper;

	public GridAdapter(Context ctx, List<NavItem> list, int page,
			int totalPageNum) {
		this.ctx = ctx;
		this.list = list;
		this.page = page;
		dbHelper = MyDbHelper.getInstance(ctx);
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every page before the last holds nine items, and the last holds the remainder. For
		// example, 20 items over 3 pages gives page 2 a count of 20 - 2*9 = 2.
		if ((page + 1) < totalPageNum) {
			size = 9;
		} else {
			size = list.size() - page * 9;
		}
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position + page * 9);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;

		int gridview_width = parent.getWidth();
		int gridview_height = parent.getHeight();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_main_item, null);
			holder = new GridHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_iv_name);
			holder.tv_badgeView = (TextView) convertView
					.findViewById(R.id.badgeView);

			holder.iv = (ImageView) convertView.findViewById(R.id.iv_bg);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		
		// Sizing is reapplied on every bind because the parent may have been resized. For example,
		// a 300x303 grid gives 100x100 cells.
		convertView.setLayoutParams(new AbsListView.LayoutParams(gridview_width/3, (gridview_height-3)/3));
		
		
		int pos = position + page * 9;

		holder.tv_name.setText(list.get(pos).getTitle());
		holder.iv.setImageResource(list.get(pos).getIcon());
		// The count is read from the database on every bind.
		int newmsg = dbHelper.getIntNewNotice();
		// pos is an index into the full list, so only the second item of the first page can show
		// the badge.
		if (pos == 1 && newmsg > 0) {
			holder.tv_badgeView.setVisibility(View.VISIBLE);
			holder.tv_badgeView.setText((dbHelper.getIntNewNotice() + ""));
		} else {
			holder.tv_badgeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class GridHolder {
		TextView tv_name;
		ImageView iv;
		TextView tv_badgeView;
	}

}
