/*
 * Photo grid for one album, keyed by the "uuid" extra as relation_id, backed by a local database
 * cache and synced with a server. When dbHelper.getMacPhotoId returns 0, onCreate fetches from the
 * server (type 1). Otherwise it shows the first `count` cached rows. Pulling down fetches from the
 * server (type 2) starting at that id. Pulling up pages more rows from the cache, and once the
 * cache is used up, fetches from the server (type 3) starting at the last shown id. Each
 * successful fetch then calls download() to refresh the like counts. The camera button picks
 * images through SelectPicActivity, uploads them, and then fetches again.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.PhotoAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.MyPhotoComparator;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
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

	public Activity activity;
	private List<String> imageList;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	/**
	 * The adapter and the item clicks both read this list. Callbacks often replace it with a new
	 * database query, so each one hands the new list back to the adapter with setPhoto.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private PhotoAdapter photoAdapter;
	/**
	 * Page size, used both as the server's "count" parameter and as the step for paging through
	 * the cache.
	 */
	private int count = 20;
	private ProgressDialog m_Dialog;
	/**
	 * Paths of the scaled copies made in uploadPhoto. Both upload callbacks delete these files.
	 */
	private ArrayList<String> listPhoto;
	private String picPath;
	private String relation_id;
	private int paramsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		relation_id = getIntent().getStringExtra("uuid");
		findView();
		// 0 means nothing is cached for this album yet, so a server fetch is needed before
		// anything can be shown.
		paramsId = dbHelper.getMacPhotoId(relation_id);
		if (paramsId == 0) {
			downloadNewPhoto(paramsId, 1);
		}else{
			photos = dbHelper.getPhotos(count, relation_id);
			photoAdapter.setPhoto(photos);
			mPullToRefreshGridView.onRefreshComplete();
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
		// BOTH turns on pull-down and pull-up, which the two callbacks below handle differently.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				downloadNewPhoto(dbHelper.getMacPhotoId(relation_id), 2);				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// When the cache holds more rows than are shown, the query grows by one page; for
				// example, 20 shown asks for 40. Only when everything cached is shown does it go
				// to the server, starting from the last photo's id, or from 0 if the list is
				// empty.
				if (photos.size() < dbHelper.getPhotoSize(relation_id)) {
					photos = dbHelper.getPhotos(photos.size() + count,relation_id);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				} else {
					downloadNewPhoto(photos.isEmpty() ? 0 : photos.get(photos.size() - 1).getId(), 3);
				}
			}
		});
		photoAdapter = new PhotoAdapter(this, photos);
		mGridView.setAdapter(photoAdapter);
		// Clears any refresh indicator before the first data arrives.
		mPullToRefreshGridView.onRefreshComplete();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
				// The id is read from the list as it is when the click happens, so it matches the
				// position shown in the grid.
				int photoId=photos.get(position).getId();
				intent.putExtra("id", photoId);
				intent.putExtra("position", position);
				intent.putExtra("listPhoto", (Serializable)photos);
				intent.putExtra("relation_id", relation_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts relation_id and saves the like-count response to a file for this album. On success the
	 * counts are parsed into the database and photos.size() rows are reloaded, so the grid keeps
	 * the same number of items. On failure the rows are reloaded only if an earlier response file
	 * is still on disk.
	 */
	public void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", relation_id + "");
		final String target = MyApp.getUserJsonDir()+"/" + relation_id + "_photo_zancount.json";
		String url = "https://www.training-portal.example/cs/device/photo!zancount.do";
		dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, false,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				parse.getPhotosZanCount(target,dbHelper);
				photos = dbHelper.getPhotos(photos.size(), relation_id);
				photoAdapter.setPhoto(photos);
				mPullToRefreshGridView.onRefreshComplete();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				File file = new File(target);
				if (file.exists()) {
					photos = dbHelper.getPhotos(photos.size(), relation_id);
					photoAdapter.setPhoto(photos);
				}
				mPullToRefreshGridView.onRefreshComplete();
			}
		});
	}
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 matches the camera button's startActivityForResult. Any other result, or
		// a cancel, only dismisses dialog_loading.
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			ArrayList<String> list = data.getStringArrayListExtra("photo_path");		
			uploadPhoto(list);
		} else {
			dialog_loading.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		photos=dbHelper.getPhotos(count, relation_id);
		photoAdapter.setPhoto(photos);
		mPullToRefreshGridView.onRefreshComplete();
	}
	
	public void uploadPhoto(List<String> stringArrayListExtra) {
		// The last argument makes the progress dialog cancelable, so the user can dismiss it while
		// the upload runs.
		m_Dialog = ProgressDialog.show(PhotoActivity.this, "请等待...","正在上传中...", true, true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id + "");
		params.addBodyParameter("relation_id", relation_id + "");
		params.addBodyParameter("title", "");
			listPhoto = new ArrayList<String>();
			for (int j = 0; j < stringArrayListExtra.size(); j++) {
				// Each image is scaled to a new file and sent as image0, image1, and so on. Its
				// path is kept so the copy can be deleted afterwards.
				File scal = ImageScal.scal(stringArrayListExtra.get(j), this);
				listPhoto.add(scal.getAbsolutePath().toString());
				params.addBodyParameter("image" + j, scal);
			}
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"https://www.training-portal.example/cs/device/photo!upload.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					m_Dialog.dismiss();
					// The server answers "1" on success. The code then fetches from the current
					// getMacPhotoId value as type 2 and refreshes the like counts.
					if (result.equals("1")) {	
						paramsId=dbHelper.getMacPhotoId(relation_id);
						UIs.showToast(ctx, "上传成功", Toast.LENGTH_SHORT);
						downloadNewPhoto(paramsId, 2);
						download();
					}else{
						UIs.showToast(ctx, "上传失败", Toast.LENGTH_SHORT);		
					}	
					// The scaled copies are deleted whether the server accepted the upload or not.
					for (int j = 0; j < listPhoto.size(); j++) {
						File file=new File(listPhoto.get(j));
						file.delete();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					m_Dialog.dismiss();
					for (int j = 0; j < listPhoto.size(); j++) {
						File file=new File(listPhoto.get(j));
						file.delete();
					}
				}
			});
	}
	/**
	 * Type 3 (paging toward older photos) sends "type"=1, and every other type sends "type"=2. The
	 * response is written to a per-album file. parse.getListPhotos reads it into the database and
	 * returns the photos, and getDelPhotos returns the ids to drop.
	 */
	public void downloadNewPhoto(final int paramsId, final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", paramsId + "");
		params.addBodyParameter("count", count + "");
		if (type == 3) {
			params.addBodyParameter("type", "1");
		} else {
			params.addBodyParameter("type", "2");
		}
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("relation_id", relation_id + "");
		String url = "https://www.training-portal.example/cs/device/photo.do";
		final String target = MyApp.getUserJsonDir()+"/" + relation_id + "_photo.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, false,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				List<Photo> list = parse.getListPhotos(target, dbHelper,relation_id);
				int[] delPhotos = parse.getDelPhotos(target, dbHelper);
				download();
				// Type 1 is the first load, so it replaces the list with the first page from the
				// cache. Types 2 and 3 merge into the list already shown, keeping the user's
				// paging.
				if (type == 1) {
					photos = dbHelper.getPhotos(count, relation_id);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				} else {
					if (delPhotos != null) {
						// Example: ids [5,4,3] with deletions [4]. Index 1 is removed and i steps
						// back to 0, so the next pass checks 3, which has moved into index 1.
						for (int i = 0; i < photos.size(); i++) {
							int id = photos.get(i).getId();
							for (int j = 0; j < delPhotos.length; j++) {
								if (id == delPhotos[j]) {
									photos.remove(i);
									// re-check the element that moved into this index
									i--;
									break;
								}
							}
						}	
					}

					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Photo mJsonPhoto = list.get(i);
							// contains compares using Photo's equals, which keeps photos already
							// on screen from being added twice.
							if (!photos.contains(mJsonPhoto)) {
								photos.add(mJsonPhoto);
							}
						}
					}
					// New photos were added at the end, so the merged list is sorted again with
					// MyPhotoComparator before display.
					MyPhotoComparator myComparator = new MyPhotoComparator();
					Collections.sort(photos, myComparator);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// m_Dialog exists only after an upload has started, so fetches made without one
				// skip the dismiss.
				if (m_Dialog != null && m_Dialog.isShowing()) {
					m_Dialog.dismiss();
				}
				mPullToRefreshGridView.onRefreshComplete();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_group:
			Intent intent = new Intent(PhotoActivity.this,SelectPicActivity.class);
			startActivityForResult(intent, 3);			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. The method returns false for every key, reporting it as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();			
		}
		return false;
	}

}
