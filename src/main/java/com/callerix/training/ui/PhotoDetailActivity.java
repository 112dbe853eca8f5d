/*
 * Pages through photos full screen with a ViewPager and lets the user like the one shown. The
 * "type" extra picks the source: 0 reads a Photo list and shows the uploader and like button, and
 * any other value reads a MyMultimedia list. Both lists, the start position, netWorkUtil and
 * dbHelper go to PhotoViewAdapter. onPageSelected keeps current_PageNum and mPhotoDetail on the
 * page shown and reads its like state from dbHelper. A tap on the like button runs clickFavour,
 * which saves the result with setzan. Dragging past the first or last page shows a toast.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.adapter.PhotoViewAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Photo;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
	private List<MyMultimedia> myList;
	private TextView tv;
	private List<Photo> mList;
	private ImageLoader mImageLoader;
	private Photo mPhotoDetail;
	private ImageView iv_zan;
	/**
	 * 0 means mList holds Photo objects and the like UI is shown; any other value fills myList
	 * instead and leaves mList null.
	 */
	private int type;
	private Toast toast;
	/**
	 * Latest state from onPageScrollStateChanged, read by onPageScrolled to tell a drag at an edge
	 * from the pager settling.
	 */
	private int currentPageScrollStatus;
	/**
	 * Index of the page shown. It starts from the "position" extra, onPageSelected updates it, and
	 * a like tap uses it to pick the photo.
	 */
	private int current_PageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_photo_detail);

		type = getIntent().getIntExtra("type", 0);
		current_PageNum = getIntent().getIntExtra("position", 0);
		if (type == 0) {
			mList = (List<Photo>) getIntent().getSerializableExtra("listPhoto");
		} else {
			myList = (List<MyMultimedia>) getIntent().getSerializableExtra("listPhoto");
		}
		mImageLoader = new ImageLoader(this);
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tv = (TextView) findViewById(R.id.tv);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.person_detail));

		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_zan.setOnClickListener(this);
		if (type == 0) {
			mPhotoDetail = mList.get(current_PageNum);
			tv.setVisibility(View.VISIBLE);
			iv_zan.setVisibility(View.VISIBLE);
			tv.setText("上传者：" + mList.get(current_PageNum).getRealname());
			// The first icon comes from the passed list; later pages read dbHelper.getPhoto, so a
			// like saved with setzan in this screen shows when paging back.
			if (mPhotoDetail.getZan() == 0) {
				iv_zan.setImageResource(R.drawable.button_bg_dianzan);
			} else {
				iv_zan.setImageResource(R.drawable.button_bg_yizan);
			}

		}

		PhotoViewAdapter photoViewAdapter = new PhotoViewAdapter(this, getLayoutInflater(), mList, current_PageNum, mImageLoader, type,myList,netWorkUtil,dbHelper);

		ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_photo);
		mViewPager.setAdapter(photoViewAdapter);
		mViewPager.setCurrentItem(current_PageNum);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				current_PageNum = position;
				if (type == 0) {
					mPhotoDetail = mList.get(current_PageNum);
					tv.setText("上传者：" + mPhotoDetail.getRealname());
					int id = mPhotoDetail.getId();
					Photo mPhoto = dbHelper.getPhoto(id);
					if (mPhoto.getZan() == 0) {
						iv_zan.setImageResource(R.drawable.button_bg_dianzan);
					} else {
						iv_zan.setImageResource(R.drawable.button_bg_yizan);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// At an edge the pager cannot move, so the offset stays 0 while dragging. A toast
				// is shown only when no earlier toast is visible, so repeated scroll callbacks do
				// not stack toasts.
				if (current_PageNum == 0) {
					if (positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING && (toast == null || !toast.getView().isShown())) {
						toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else if ((type == 0 && current_PageNum == mList.size() - 1) || (type == 1 && current_PageNum == myList.size() - 1)) {
					if (positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING && (toast == null || !toast.getView().isShown())) {
						toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				currentPageScrollStatus = state;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_zan:
			mPhotoDetail = mList.get(current_PageNum);
			// The like state comes from the database rather than the list, so a photo already
			// liked in this screen sends no second request.
			Photo mPhoto = dbHelper.getPhoto(mPhotoDetail.getId());

			if (mPhoto.getZan() == 0) {
				try {
					if (netWorkUtil.isNetworkAvailable()) {
						new clickFavour().execute();
					} else {
						UIs.showToast(activity, getResources().getString(R.string.network_not_available));
					}
				} catch (Exception e) {
					UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞
	 */
	class clickFavour extends AsyncTask<String, Integer, Integer> {
		/**
		 * The photo shown when the like was tapped; swiping on changes mPhotoDetail meanwhile.
		 */
		private final Photo photo = mPhotoDetail;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String result = netWorkUtil.clickFavour(photo.getId() + "");
					// The reply is parsed as an integer. A failed parse or any network exception
					// becomes -1, the same as having no network.
					return Integer.parseInt(result);
				} else {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1 means no network or a bad reply and 0 means refused. Any other value counts as
			// success and is passed to setzan as its third argument.
			if (result == -1) {
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
			} else if (result == 0) {
				UIs.showToast(activity, "点赞失败!");
			} else {
				UIs.showToast(activity, "点赞成功!");
				// The icon is repainted only if the user is still on the same photo; the database
				// is updated either way.
				if (photo == mPhotoDetail) {
					iv_zan.setImageResource(R.drawable.button_bg_yizan);
				}
				dbHelper.setzan(photo.getId(), 1,result);
			}
		}
	}

}
