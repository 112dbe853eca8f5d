/*
 * Shows a list of photos as swipeable pages, one photo per page, and lets the user delete photos
 * they uploaded. instantiateItem builds each page. It looks for a file in the app image directory
 * named after the photo's scaled URL. If the file is there, it decodes it with a downsample factor
 * worked out from the EXIF size and the screen size; if not, it hands the URL to ImageLoader. A
 * delete click stores the page position in the shared index field and asks the user to confirm.
 * The deletePhoto task then sends the request to the server and, when the server reports success,
 * removes the local database record and finishes the activity.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.ImageLoader;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.view.ZoomImageView;
import com.callerix.training.MyApp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {
	private LayoutInflater mInflater;

	private Activity ctx;

	private List<Photo> list;

	private MyDbHelper dbHelper;

	private NetWorkUtil netWorkUtil;

	private String user_id;

	private String uuid;

	/**
	 * Position of the photo a delete acts on. The constructor sets it first, and each delete click
	 * overwrites it before the dialog opens, because the background task reads the photo at this
	 * position rather than taking it as a parameter.
	 */
	private int index;

	private BitmapUtils bitmapUtils;

	private BitmapDisplayConfig bigPicDisplayConfig;

	private ImageLoader mImageLoader;

	/**
	 * Overwritten each time a page is built, and the pager also builds neighbouring pages, so this
	 * value only holds during a single instantiateItem call.
	 */
	private String mPath;

	private int type;

	public PhotoViewAdapter(Activity ctx, LayoutInflater mInflater, List<Photo> list, int index,
							ImageLoader mImageLoader, NetWorkUtil netWorkUtil, MyDbHelper db, String user_id,
							String uuid) {
		this.ctx = ctx;
		this.mInflater = mInflater;
		this.list = list;
		this.index = index;
		this.mImageLoader = mImageLoader;
		this.netWorkUtil = netWorkUtil;
		this.dbHelper = db;
		this.user_id = user_id;
		this.uuid = uuid;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.photo_detail_item, null);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		ProgressBar pb_downloading = (ProgressBar) view.findViewById(R.id.pb_downloading);
		ZoomImageView ci = (ZoomImageView) view.findViewById(R.id.div);
		final Photo mPhotoDetail = list.get(position);
		final String url = ImageScal.ImageUrl(mPhotoDetail.getUrl());
		pb_downloading.setVisibility(View.GONE);
		// The local cache lookup key is the file name FileUtil derives from the scaled URL, so a
		// cached copy is found only when that URL maps to the same name.
		mPath = MyApp.ccr_getImgDir() + "/" + new FileUtil().getFileName(url);
		if (fileIsExists(mPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(mPath, options);
			// Switched back after the bounds-only pass so that the second decode allocates pixels
			// and returns a real bitmap.
			options.inJustDecodeBounds = false;
			DisplayMetrics dm = new DisplayMetrics();
			ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int Width = dm.widthPixels;
			int Height = dm.heightPixels;
			// Stays 1 (full size) when the EXIF read throws, or when the tags are absent and both
			// sizes default to 0.
			int scaleSize = 1;
			try {
				ExifInterface exifInterfece = new ExifInterface(mPath);
				int ImWidth = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				int ImHeight = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				// Example on a 1080x1920 screen: a 4000x3000 landscape image gives 4000/1080 + 0.5
				// = 4.2, so the factor is 4. A 3000x4000 portrait image gives 4000/1920 + 0.5 =
				// 2.58, so the factor is 2.
				if (ImWidth > ImHeight && ImWidth > Width) {
					scaleSize = (int) (1f * ImWidth / Width + 0.5f);
				} else if (ImHeight > ImWidth && ImHeight > Height) {
					scaleSize = (int) (1f * ImHeight / Height + 0.5f);
				} else if (ImWidth > Width && ImHeight > Height) {
					// Reached only by square images larger than the screen in both directions. The
					// cast truncates the whole sum before the integer halving: 2400x2400 gives
					// 2.22 + 1.25 + 0.5 = 3.97, then 3, then 1.
					scaleSize = (int) ((1f * ImWidth / Width) + (1f * ImHeight / Height) + 0.5f) / 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// BitmapFactory rounds a sample size that is not a power of two down to the nearest
			// power of two, so a factor of 3 decodes at one half.
			options.inSampleSize = scaleSize;
			options.inPurgeable = true;
			bm = BitmapFactory.decodeFile(mPath, options);
			ci.setImageBitmap(bm);
		} else {
			mImageLoader.DisplayImage1(url, ci, false);
		}
		// 仅本人上传的照片显示删除按钮
		if (mPhotoDetail.getUser_id() == Integer.parseInt(user_id)) {
			iv_delete.setVisibility(View.VISIBLE);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (netWorkUtil.isNetworkAvailable()) {
						PhotoViewAdapter.this.index = position;
						deletePhoto();
					} else {
						UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			iv_delete.setVisibility(View.GONE);
		}

		// The inflated view itself serves as the page key; isViewFromObject compares by identity
		// and destroyItem removes this same view.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only shows a confirmation dialog. The server request starts from the positive button, and
	 * cancelling leaves everything unchanged.
	 */
	public void deletePhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.multimedia_surelogout);
		// 确认的响应事件中调用向服务器请求数据的异步任务
		builder.setPositiveButton(R.string.sure, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new deletePhoto().execute();
			}
		});
		// 取消的监听
		builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * doInBackground returns the server reply parsed as an integer, or -1 when there is no network
	 * or anything throws, including a reply that is not a number. onPostExecute treats -1 as no
	 * network, 0 as failure and 1 as success. Any other value produces no feedback.
	 */
	class deletePhoto extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String str = netWorkUtil.deletePhoto(list.get(index).getId() + "", user_id, uuid);
					result = Integer.parseInt(str);
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1) {
				UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
			} else if (result == 0) {
				UIs.showToast(ctx, "删除失败!", Toast.LENGTH_SHORT);
			} else if (result == 1) {
				UIs.showToast(ctx, "删除成功!", Toast.LENGTH_SHORT);
				// index is read again on the UI thread, so it refers to the photo that was sent
				// only if no other delete click changed it while the request ran.
				dbHelper.deletePhoto(list.get(index).getId());
				ctx.finish();
			}
		}
	}

	/**
	 * Returns false when the file is missing or when the File check throws; otherwise it returns
	 * true.
	 */
	public boolean fileIsExists(String FilePath) {
		try {
			File f = new File(FilePath);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
