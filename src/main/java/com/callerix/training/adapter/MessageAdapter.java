/*
 * Lists class notices with their content, time and an unread dot taken from is_read. The list
 * passed to the constructor is shown only until the first refresh. From then on,
 * notifyDataSetChanged replaces it with MyDbHelper.getNoticeList, so every refresh reloads all
 * notices from the database.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Notice;
import com.callerix.training.db.MyDbHelper;

import java.util.List;

/**
 * 班级通知列表：内容、时间，未读的带红点
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Notice> list;

	private MyDbHelper dbHelper;

	public MessageAdapter(Context ctx, List<Notice> list) {
		this.list = list;
		dbHelper = MyDbHelper.getInstance(ctx);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_message, null);
			holder = new ViewHolder();
			holder.v_unread = convertView.findViewById(R.id.v_unread);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice mNotice = list.get(position);
		holder.tv_content.setText(mNotice.getContent());
		holder.tv_time.setText(mNotice.getCreate_time());
		// is_read 0 shows the dot. Any other value hides it with INVISIBLE, which keeps its space
		// so the content does not shift between read and unread rows.
		holder.v_unread.setVisibility(mNotice.getIs_read() == 0 ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}

	/**
	 * 已读标记只写进了数据库，刷新时从数据库重新读取（顺序与列表相同）
	 */
	@Override
	public void notifyDataSetChanged() {
		// The reload must come before super.notifyDataSetChanged, which makes the list ask again
		// for counts and views, this time from the new list.
		list = dbHelper.getNoticeList();
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		View v_unread;
		TextView tv_content, tv_time;
	}
}
