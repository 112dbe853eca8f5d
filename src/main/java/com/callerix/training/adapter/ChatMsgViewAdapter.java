/*
 * Binds class chat messages to a ListView, using a right-hand layout for messages whose user_id
 * equals the logged-in user's and a left-hand layout for everyone else. getItemViewType picks the
 * side. getViewTypeCount tells the list there are two kinds of row, so a recycled row is only
 * handed back for a message on the same side. getView fills the send time, name, content and
 * avatar through a ViewHolder, and setlist swaps the backing list and redraws.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Chat;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 班级交流：自己发的消息在右边，其他人的在左边
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Chat> list;

	private BitmapUtils bitmapUtils;

	public ChatMsgViewAdapter(Context ctx, List<Chat> list) {
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		// Both placeholders are the blank person image, so an avatar shows it while loading and
		// also when loading fails.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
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
	 * 0 他人的消息，1 自己的消息
	 */
	@Override
	public int getItemViewType(int position) {
		// Relies on MyApp.login being set. Example: a message from user 7 while user 7 is logged
		// in gives 1, which is the right side.
		return list.get(position).getUser_id() == MyApp.login.getUser_id() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated. Reusing a view is still
			// correct because the list only passes back a view of the same type.
			convertView = mInflater.inflate(
					getItemViewType(position) == 1 ? R.layout.ta_item_chat_right
							: R.layout.ta_item_chat_left, null);
			holder = new ViewHolder();
			holder.tv_sendtime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.iv_userhead = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chat mChat = list.get(position);
		holder.tv_sendtime.setText(mChat.getCreate_time());
		holder.tv_username.setText(mChat.getRealname());
		holder.tv_content.setText(mChat.getContent());
		// An empty or null avatar shows the placeholder without any request. Otherwise ImageScal
		// turns the avatar path into a full URL for BitmapUtils.
		if (TextUtils.isEmpty(mChat.getAvatar())) {
			holder.iv_userhead.setImageResource(R.drawable.person_null);
		} else {
			bitmapUtils.display(holder.iv_userhead, ImageScal.TaImageUrl(mChat.getAvatar()));
		}
		return convertView;
	}

	/**
	 * Replaces the reference without copying, so later changes to the caller's list appear on the
	 * next refresh.
	 */
	public void setlist(List<Chat> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tv_sendtime, tv_username, tv_content;
		ImageView iv_userhead;
	}
}
