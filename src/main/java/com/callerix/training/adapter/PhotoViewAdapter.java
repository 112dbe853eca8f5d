/*
 * Backs a full-screen photo pager with two sources chosen by type. Type 0 pages through class
 * album Photos loaded by URL through ImageLoader; any other value pages through local MyMultimedia
 * files decoded from the photo directory. An album photo uploaded by the logged-in user gets a
 * delete button. Tapping it records the position in index and asks for confirmation, then runs the
 * deletePhoto task. On success the task removes the local record and closes the activity. The
 * click and the task share index.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Photo;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.util.FileUtil;

import java.util.List;

/**
 * 大图浏览：type 0 为班级相册（自己上传的可删除），其他为我的相片（本地文件）
 */
public class PhotoViewAdapter extends PagerAdapter {
	private LayoutInflater mInflater;

	private Activity ctx;

	private List<Photo> list;

	private List<MyMultimedia> myList;

	private MyDbHelper dbHelper;

	private NetWorkUtil netWorkUtil;

	/**
	 * Starts as the position given to the constructor and is overwritten by a delete click. The
	 * deletePhoto task reads it to choose the photo.
	 */
	private int index;

	private ImageLoader mImageLoader;

	private int type;

	public PhotoViewAdapter(Activity ctx, LayoutInflater mInflater, List<Photo> list, int index,
			ImageLoader mImageLoader, int type, List<MyMultimedia> myList, NetWorkUtil netWorkUtil,
			MyDbHelper dbHelper) {
		this.ctx = ctx;
		this.mInflater = mInflater;
		this.list = list;
		this.index = index;
		this.mImageLoader = mImageLoader;
		this.type = type;
		this.myList = myList;
		this.netWorkUtil = netWorkUtil;
		this.dbHelper = dbHelper;
	}

	@Override
	public int getCount() {
		// type also decides which list must be non-null: list for type 0, myList otherwise.
		return type == 0 ? list.size() : myList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are built fresh in instantiateItem, so destroying one only detaches its view.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.photo_detail_item, null);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.div);
		// The loading spinner is hidden for both sources.
		view.findViewById(R.id.pb_downloading).setVisibility(View.GONE);
		if (type == 0) {
			Photo mPhoto = list.get(position);
			mImageLoader.DisplayImage1(ImageScal.TaImageUrl(mPhoto.getUrl()), iv_photo, false);
			// 仅本人上传的照片显示删除按钮
			if (mPhoto.getUser_id() == MyApp.login.getUser_id()) {
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (netWorkUtil.isNetworkAvailable()) {
							// Set before deleting because the task reads index, not the page that
							// started it.
							index = position;
							deletePhoto();
						} else {
							UIs.showToast(ctx, R.string.network_not_available);
						}
					}
				});
			} else {
				iv_delete.setVisibility(View.GONE);
			}
		} else {
			// 本地相片按屏幕大小采样后按拍摄角度旋转
			String path = MyApp.getPhotoDir() + "/" + myList.get(position).getTitle();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only width and height. Example: a 4000x3000 file on a 1080x1920
			// screen gives max(4000/1080, 3000/1920) = max(3, 1) = 3. An 800x600 file gives 0 and
			// 0, which is raised to 1 so it loads at full size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Math.max(1, Math.max(options.outWidth / MyApp.getWidth(),
					options.outHeight / MyApp.getHeight()));
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			// decodeFile returns null when it cannot decode the file. The view then receives a
			// null bitmap and shows nothing.
			if (bm != null) {
				// The bitmap is rotated by the angle FileUtil reads from the file, so the picture
				// appears upright.
				bm = FileUtil.rotaingImageView(FileUtil.readPictureDegree(path), bm);
			}
			iv_photo.setImageBitmap(bm);
			iv_delete.setVisibility(View.GONE);
		}
		// PagerAdapter needs the page added to the container and returned as the key that
		// isViewFromObject compares.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Asks for confirmation; only the positive button starts the background task.
	 */
	public void deletePhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.multimedia_surelogout);
		builder.setPositiveButton(R.string.sure, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new deletePhoto().execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 删除相片：-1 网络异常，0 失败，1 成功（删除本地记录并关闭页面）
	 */
	class deletePhoto extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// The server reply is parsed as an integer. A parse error, any other
					// exception, or no network all become -1.
					return Integer.parseInt(netWorkUtil.deletePhoto(list.get(index).getId() + ""));
				}
			} catch (Exception e) {
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any result other than -1, 0 or 1 shows nothing.
			if (result == -1) {
				UIs.showToast(ctx, R.string.network_not_available);
			} else if (result == 0) {
				UIs.showToast(ctx, "删除失败!");
			} else if (result == 1) {
				UIs.showToast(ctx, "删除成功!");
				// The local record is removed by photo id and the activity finishes, so the pager
				// is never refreshed in place.
				dbHelper.deletePhoto(list.get(index).getId());
				ctx.finish();
			}
		}
	}
}
