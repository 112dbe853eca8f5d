/*
 * Binds Notice items to cached rows and decides each row's unread dot by asking the database for
 * that notice's read flag. Because the flag is not stored on the Notice, marking a notice as read
 * elsewhere shows on the next redraw without changing the list.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;

import java.util.List;

/**
 * 通知列表：内容、时间，未读的显示圆点（已读状态每次从数据库读，点开后刷新即消失）
 */
public class MessageAdapter extends BaseAdapter {
	private Activity ctx;
	private List<Notice> list;
	private MyDbHelper dbHelper;

	public MessageAdapter(Activity ctx, List<Notice> list) {
		this.ctx = ctx;
		this.list = list;
		dbHelper = MyDbHelper.getInstance(ctx);
	}

	/**
	 * Swaps the list by reference and redraws.
	 */
	public void refreshList(List<Notice> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = list.get(position);
		holder.tv_content.setText(notice.getContent());
		holder.tv_time.setText(notice.getCreate_time());
		// Only a flag of exactly 1 hides the dot; INVISIBLE rather than GONE keeps its space, so
		// the text does not shift.
		holder.iv_dot.setVisibility(dbHelper.getIsRead(notice.getId()) == 1 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches the three child views on the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_dot;
		TextView tv_content;
		TextView tv_time;
	}
}
