/*
 * Binds Chat records to a list view, choosing one of two row layouts per item by comparing each
 * record's realname with the name given at construction. getItemViewType and getViewTypeCount
 * together make the list recycle right-side rows only into right-side rows, so getView picks a
 * layout once, on inflation, and afterwards only refills the ViewHolder's cached views. Avatars
 * load asynchronously through the BitmapUtils from BitmapHelp, which shows the person placeholder
 * while loading and on failure.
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
import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 聊天记录：自己（名字同登录用户）发的在右边，别人的在左边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, which is why they are 0 and 1.
	 */
	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;
	private Activity ctx;
	private List<Chat> list;
	/**
	 * Name compared against each Chat's realname to decide which side a message goes on.
	 */
	private String realname;
	private BitmapUtils bitmapUtils;

	public ChatMsgViewAdapter(Activity ctx, List<Chat> list, String realname) {
		this.ctx = ctx;
		this.list = list;
		this.realname = realname;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		// The same image is used for loading and failure, so every row shows an avatar before or
		// instead of the real one.
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
	}

	/**
	 * Replaces the backing list by reference and redraws.
	 */
	public void setlist(List<Chat> list) {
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
	public int getItemViewType(int position) {
		// A matching name gives TYPE_TO (right layout); any other sender, including a Chat whose
		// realname is null, gives TYPE_COME.
		return realname.equals(list.get(position).getRealname()) ? TYPE_TO : TYPE_COME;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only here; a recycled convertView already has the right layout,
			// because the list passes back only views of the same type.
			convertView = LayoutInflater.from(ctx).inflate(
					getItemViewType(position) == TYPE_TO ? R.layout.item_chat_right : R.layout.item_chat_left, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chat chat = list.get(position);
		holder.tvSendTime.setText(chat.getCreate_time());
		holder.tvUserName.setText(chat.getRealname());
		holder.tvContent.setText(chat.getContent());
		// The avatar path goes through ImageScal.ImageUrl before loading; the image is set into
		// the row's ImageView when it arrives.
		bitmapUtils.display(holder.ivUserHead, ImageScal.ImageUrl(chat.getAvatar()));
		return convertView;
	}

	class ViewHolder {
		TextView tvSendTime;
		ImageView ivUserHead;
		TextView tvUserName;
		TextView tvContent;
	}
}
