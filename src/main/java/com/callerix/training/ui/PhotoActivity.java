/*
 * Shows the class's photos in a pull-to-refresh grid, keeps them in step with the server through
 * the local database, and uploads pictures the user picks. onCreate sends the id from
 * dbHelper.getMacPhotoId to downloadNewPhoto, which parses photo.json into dbHelper and then
 * always chains download() for like counts. Pulling down repeats that download in merge mode.
 * Pulling up runs GetOldDataTask to ask the database for a larger slice. The camera button opens
 * SelectPicActivity; its result goes to ysImage, which scales the pictures off the main thread.
 * uploadPhoto then posts the scaled copies, deletes them, and on success refreshes the grid.
 * Tapping a cell hands the whole list to PhotoDetailActivity.
 */
package com.callerix.training.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.PhotoAdapter;
import com.callerix.training.bean.MyPhotoComparator;
import com.callerix.training.bean.Photo;
import com.callerix.training.img.util.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private PhotoAdapter photoAdapter;
	/**
	 * Backing list for the grid. Reloads reassign it, and the type-2 merge in downloadNewPhoto
	 * changes it in place; every change is pushed to photoAdapter with setPhoto.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	/**
	 * Step passed to dbHelper.getPhotos. Reloads pass 20, and each pull-up passes the current size
	 * plus 20, so with 20 photos shown it passes 40.
	 */
	private int count = 20;
	/**
	 * Paths returned by SelectPicActivity; listPhoto holds the absolute paths of the scaled copies
	 * that ysImage makes, which are the files uploaded and then deleted.
	 */
	private ArrayList<String> list;
	public ArrayList<String> listPhoto;
	private int paramsId;
	/**
	 * Created only in onActivityResult when an upload starts; the upload callbacks dismiss it.
	 */
	private ProgressDialog m_Dialog;
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_photo);
		findView();
		// Type 1 makes the success path reload the list from the database instead of merging into
		// what is shown.
		paramsId = dbHelper.getMacPhotoId();
		if (netWorkUtil.isNetworkAvailable()) {
			downloadNewPhoto(paramsId, 1);
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

		ImageView iv_photo = (ImageView) findViewById(R.id.iv_group);
		iv_photo.setImageResource(R.drawable.button_camera);
		iv_photo.setVisibility(View.VISIBLE);
		iv_photo.setOnClickListener(this);

		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo);
		mGridView = mPullToRefreshGridView.getRefreshableView();

		// Both pull directions are enabled; each refresh path below ends in onRefreshComplete to
		// close the indicator.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				downloadNewPhoto(dbHelper.getMacPhotoId(), 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉加载
				new GetOldDataTask().execute();
			}
		});
		photoAdapter = new PhotoAdapter(this, photos);
		mGridView.setAdapter(photoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
				int photoId = photos.get(position).getId();
				intent.putExtra("id", photoId);
				intent.putExtra("position", position);
				// The detail screen indexes this list with the same position, so the extra must be
				// the list the grid is showing.
				intent.putExtra("listPhoto", (Serializable) photos);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading here lets like states saved by the detail screen through dbHelper.setzan show
		// when the user returns.
		photos = dbHelper.getPhotos(count);
		photoAdapter.setPhoto(photos);
		mPullToRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_group:
			Intent intent = new Intent(PhotoActivity.this, SelectPicActivity.class);
			// Request code 3 is the one onActivityResult checks before starting an upload.
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void uploadPhoto(final ArrayList<String> strList) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + MyApp.login.getUser_id());
		params.addBodyParameter("class_id", "" + MyApp.login.getClass_id());
		params.addBodyParameter("title", "");
		// Each file goes in its own part named by its index, so two paths give image0 and image1.
		for (int j = 0; j < strList.size(); j++) {
			File f = new File(strList.get(j));
			params.addBodyParameter("image" + j, f);
		}
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://training.example/ta/device/photo!upload.action", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				m_Dialog.dismiss();
				// A body of exactly "1" counts as success, and any other body as failure. Success
				// fetches new photos with type 2, so the upload is merged into the current grid.
				if (result.equals("1")) {
					UIs.showToast(activity, "上传成功");
					paramsId = dbHelper.getMacPhotoId();
					downloadNewPhoto(paramsId, 2);
				} else {
					UIs.showToast(activity, "上传失败");
				}
				// The scaled copies are deleted whether or not the server accepted them; onFailure
				// does the same.
				for (int j = 0; j < strList.size(); j++) {
					File f = new File(strList.get(j));
					f.delete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				m_Dialog.dismiss();
				for (int j = 0; j < strList.size(); j++) {
					File f = new File(strList.get(j));
					f.delete();
				}
				UIs.showToast(activity, "上传失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

		if (resultCode == RESULT_OK && requestCode == 3) {
			list = data.getStringArrayListExtra("photo_path");
			// Indeterminate and cancelable; it stays until one of the uploadPhoto callbacks
			// dismisses it.
			m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true);
			new ysImage().execute();
		} else {
			dialog_loading.dismiss();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scales each picked image with ImageScal.scal on a background thread and collects the
	 * absolute paths. onPostExecute runs on the main thread and passes them to uploadPhoto; the
	 * returned 1 is not read.
	 */
	class ysImage extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			listPhoto = new ArrayList<String>();
			for (int j = 0; j < list.size(); j++) {
				File f = ImageScal.scal(list.get(j), PhotoActivity.this);
				listPhoto.add(f.getAbsolutePath().toString());
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			uploadPhoto(listPhoto);
		}
	}

	/**
	 * Downloads the class's like counts into photo_zan.json, parses them into the database and
	 * reloads the grid. On failure it still parses a file left by an earlier download, if one
	 * exists, so the counts fall back to the last ones saved.
	 */
	public void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "" + MyApp.login.getClass_id());
		// 赞的json
		final String url = "https://training.example/ta/device/photo!zancount.action";

		dialog_loading.show();
		final String target = MyApp.ta_getJsonDir() + "/photo_zan.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();

				parse.getPhotosZanCount(target, dbHelper);
				photos = dbHelper.getPhotos(count);
				photoAdapter.setPhoto(photos);
				mPullToRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				File file = new File(target);
				if (file.exists()) {
					parse.getPhotosZanCount(target, dbHelper);
					photos = dbHelper.getPhotos(count);
					photoAdapter.setPhoto(photos);
				}
				mPullToRefreshGridView.onRefreshComplete();
			}

		});

	}

	/**
	 * Downloads photo.json, parses new photos and deleted ids through parse into dbHelper, then
	 * starts download() for like counts. Type 1 reloads the list from the database; any other type
	 * edits the list already shown.
	 */
	public void downloadNewPhoto(int paramsId, final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "" + MyApp.login.getClass_id());
		params.addBodyParameter("id", "" + paramsId);
		params.addBodyParameter("count", "" + 99999);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("user_id", "" + MyApp.login.getUser_id());
		String url = "https://training.example/ta/device/photo.action";
		final String target = MyApp.ta_getJsonDir() + "/photo.json";

		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				List<Photo> list = parse.getListPhotos(target, dbHelper);
				int[] delPhotos = parse.getDelPhotos(target, dbHelper);
				download();
				if (type == 1) {
					photos = dbHelper.getPhotos(count);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				} else {
					// Removing at i and stepping i back keeps the next element from being skipped:
					// with ids [5,7,9] and 7 deleted, 9 moves to index 1 and is checked next.
					if (delPhotos != null) {
						for (int i = 0; i < photos.size(); i++) {
							int id = photos.get(i).getId();
							for (int j = 0; j < delPhotos.length; j++) {
								if (id == delPhotos[j]) {
									photos.remove(i);
									i--;
									break;
								}
							}

						}
					}
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Photo mJsonPhoto = list.get(i);
							// contains compares with Photo.equals, so a photo counts as already
							// shown only when equals says so.
							if (!photos.contains(mJsonPhoto)) {
								photos.add(mJsonPhoto);
							}
						}
					}
					// New photos are appended at the end, so the list is sorted with
					// MyPhotoComparator before it is displayed.
					MyPhotoComparator myComparator = new MyPhotoComparator();
					Collections.sort(photos, myComparator);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// m_Dialog exists only after an upload has started, so it is checked before
				// dismissing.
				if (m_Dialog != null && m_Dialog.isShowing()) {
					m_Dialog.dismiss();
				}
				mPullToRefreshGridView.onRefreshComplete();
			}
		});
	}

	/**
	 * Makes no request: it sleeps for one second in the background, then reloads a larger slice
	 * from the database on the main thread.
	 */
	class GetOldDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				// With 20 photos shown this calls getPhotos(40).
				photos = dbHelper.getPhotos(photos.size() + count);
				photoAdapter.setPhoto(photos);
				break;
			}

			mPullToRefreshGridView.onRefreshComplete();
		}
	}

}
