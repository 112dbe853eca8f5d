/*
 * Fills grid cells with a photo, its uploader's name and a like count, using cached ViewHolders
 * for recycled cells. Images load asynchronously through the BitmapUtils from BitmapHelp. It is
 * set up here to show the same default image while loading and on failure. setPhoto swaps the
 * backing list by reference and redraws.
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
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 相册格子：照片、上传人、点赞数
 */
public class PhotoAdapter extends BaseAdapter {
	private Activity ctx;
	private List<Photo> list;
	private BitmapUtils bitmapUtils;

	public PhotoAdapter(Activity ctx, List<Photo> list) {
		this.ctx = ctx;
		this.list = list;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_default_image);
		// The same image is used for loading and failure, so each cell shows something before or
		// instead of its photo.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_default_image);
	}

	public void setPhoto(List<Photo> list) {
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_photo, null);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Photo photo = list.get(position);
		holder.tv_name.setText(photo.getRealname());
		// The like count follows a fixed label; for example 12 becomes 赞 12.
		holder.tv_zan.setText("赞 " + photo.getZan_count());
		// The photo path goes through ImageScal.ImageUrl before loading, and the image is set into
		// this cell's ImageView when it arrives.
		bitmapUtils.display(holder.iv_photo, ImageScal.ImageUrl(photo.getUrl()));
		return convertView;
	}

	/**
	 * Holds a cell's three child views on its tag, so a recycled cell skips the lookups.
	 */
	class ViewHolder {
		ImageView iv_photo;
		TextView tv_name;
		TextView tv_zan;
	}
}
