/*
 * Shows photos (type 3) or videos (any other type) from the app's media directories as square
 * thumbnails in a three-column grid, with selection and deletion. Selected positions are kept in a
 * map from each position to itself. chiceState toggles a position, IsEdit(false) clears all
 * selections, and del asks for confirmation and then removes each selected item's database record,
 * file and list entry. Thumbnails and video durations are loaded in getView on the calling thread.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class MyMultimediaAdapter extends BaseAdapter {

	private Activity ctx;

	private List<MyMultimedia> list;

	private LayoutInflater mInflater;

	private int width, height;

	private boolean isEdit = true;

	private int ischeck = 100;
	/**
	 * The keys are the selected grid positions, and each value equals its key.
	 */
	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	private MyDbHelper dbHelper;
	private boolean isChice[];
	private int type;
	public MyMultimediaAdapter(int type, Activity ctx, List<MyMultimedia> list) {
		this.list = list;
		this.type = type;
		this.ctx = ctx;
		dbHelper = MyDbHelper.getInstance(ctx);
		isChice = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			isChice[i] = false;
		}
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_photo_item, null);
			holder = new GridHolder();

			holder.iv = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.iv_check = (ImageView) convertView
					.findViewById(R.id.iv_check);
			holder.rLayout = (RelativeLayout) convertView
					.findViewById(R.id.rLayout);
			holder.rl_video = (RelativeLayout) convertView
					.findViewById(R.id.rl_video);
			holder.tv_duration=(TextView)convertView.findViewById(R.id.tv_duration);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		// Cells are square, a third of the parent's width after 3 pixels are reserved. For
		// example, 303 wide gives 100x100.
		width = (parent.getWidth() - 3) / 3;
		height = (parent.getWidth() - 3) / 3;

		convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.rLayout.setVisibility(View.GONE);

		String fileName = list.get(position).getTitle();
		Bitmap bitmap = null;
		if (type == 3) {
			// The photo thumbnail is rotated by the degree value read for the file, and a null
			// thumbnail is left unrotated.
			int degree = FileUtil.readPictureDegree(MyApp.getPhotoDir()
					+ "/" + fileName);
			bitmap = FileUtil.getImageThumbnail(MyApp.getPhotoDir() + "/"
					+ fileName, 300, 300);
			if (bitmap != null) {
				bitmap = FileUtil.rotaingImageView(degree,
						bitmap);
			}
		} else {
			// type never changes for an adapter, so photo rows never need these video views reset.
			holder.rl_video.setVisibility(View.VISIBLE);
			holder.iv_play.setVisibility(View.VISIBLE);
			
			String videoPath = MyApp.getVideoDir() + "/" + fileName;
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			// A missing file or absent duration metadata leaves the length blank. Duration is in
			// milliseconds, so 65432 shows as 65 seconds.
			try {
				media.setDataSource(videoPath);
				String durationString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				holder.tv_duration.setText(FileUtil.secToTime(Integer.parseInt(durationString)/1000));
			} catch (RuntimeException e) {
				holder.tv_duration.setText("");
			}
			
			bitmap = FileUtil.getVideoThumbnail(MyApp.getVideoDir() + "/"
					+ fileName, 300, 300,Thumbnails.MICRO_KIND);
		}
		// In edit mode a check mark shows only on positions present in the selection map.
		if (isEdit) {
			if (map.get(position) == null) {
				holder.iv_check.setVisibility(View.GONE);
			} else {
				holder.iv_check.setVisibility(View.VISIBLE);
			}
		} else {
			map.clear();
			holder.iv_check.setVisibility(View.GONE);
		}

		holder.iv.setImageBitmap(bitmap);

		return convertView;
	}

	public void setMultimedia(List<MyMultimedia> mlist) {

		this.list = mlist;

		isChice = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			isChice[i] = false;
		}

		notifyDataSetChanged();
	}

	/**
	 * Calling this twice with the same position selects it and then deselects it.
	 */
	public void chiceState(int post) {
		if (map.get(post) == null) {
			map.put(post, post);
		} else {
			map.remove(post);
		}
		notifyDataSetChanged();
	}

	/**
	 * Leaving edit mode drops all selections so no check marks remain.
	 */
	public void IsEdit(boolean IsEdit) {
		this.isEdit = IsEdit;
		if (!isEdit) {
			map.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Nothing is removed until the positive button is pressed, and cancelling keeps the current
	 * selection.
	 */
	public void del() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.multimedia_surelogout);
		dialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						int pos = 0;
						int i = 0;
						// Positions must be removed in ascending order for the "pos - i" shift to hold
						for (Object po : new TreeSet<Integer>(map.keySet())) {
							// Each earlier removal shifts later items down by one, which i counts.
							// For example, with positions 2 and 5 selected, index 2 is removed
							// first, then 5 - 1 = 4.
							pos = map.get(po);
							String title = list.get(pos - i).getTitle();
							// Records are deleted by title, and files are found by joining that
							// title to the photo or video directory.
							dbHelper.deleteMyMediaTitle(title);
							if (type == 3) {
								String mPath = MyApp.getPhotoDir() + "/" + title;
								File file = new File(mPath);
								file.delete();
							} else {
								String mPath = MyApp.getVideoDir() + "/" + title;
								File file = new File(mPath);
								file.delete();
							}
							list.remove(pos - i);
							i++;
						}
						// The selection is cleared because the stored positions no longer match
						// the shortened list.
						map.clear();
						notifyDataSetChanged();
					}

				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

	private class GridHolder {
		ImageView iv;
		CheckBox check;
		ImageView iv_play;
		ImageView iv_check;
		RelativeLayout rl_video;
		RelativeLayout rLayout;
		TextView tv_duration;
	}

}
