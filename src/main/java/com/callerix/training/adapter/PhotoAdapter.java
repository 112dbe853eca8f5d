/*
 * Shows class album photos as a square grid, each with its like count. Every cell is sized to a
 * third of the screen width on each bind. ImageScal builds the image URL from the photo path, and
 * BitmapUtils loads it, showing the default image while loading and on failure.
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
import com.callerix.training.MyApp;
import com.callerix.training.bean.Photo;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 班级相册九宫格：相片和赞数
 */
public class PhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Photo> list;

	private BitmapUtils bitmapUtils;

	public PhotoAdapter(Context ctx, List<Photo> list) {
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_default_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_default_image);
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
		GridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_item_photo, null);
			holder = new GridHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// 每行三张，正方形
		int width = MyApp.getWidth() / 3;
		// Applied to recycled views too. Example: a screen width of 1080 gives 360 by 360 cells,
		// and 1081 also gives 360 because integer division drops the remainder.
		// AbsListView.LayoutParams is the type a grid child needs.
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

		Photo mPhoto = list.get(position);
		bitmapUtils.display(holder.iv, ImageScal.TaImageUrl(mPhoto.getUrl()));
		holder.tv_zan.setText("赞 " + mPhoto.getZan_count());
		return convertView;
	}

	/**
	 * Replaces the photo list and redraws the grid.
	 */
	public void setPhoto(List<Photo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class GridHolder {
		ImageView iv;
		TextView tv_zan;
	}
}
