/*
 * Shows the photos passed in the launching intent as a swipeable pager that starts at the given
 * position, with the uploader's name and a like button for the photo on screen. The page listener
 * keeps current_PageNum and mPhotoDetail pointing at the shown photo and reads its like state from
 * the local database. Tapping the like button checks the same database record; if the photo is not
 * liked yet and the network is up, clickFavour posts the like in the background and on success
 * stores it in the database. The extras "position", "relation_id" and "listPhoto" have to be set
 * before launch, because findView indexes the list at once.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.PhotoViewAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.tools.ImageLoader;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index into mList of the photo on screen; the like button and the edge toasts read it, so it
     * must follow each page selection.
     */
    private int current_PageNum;
    /**
     * Last scroll state reported by the pager, kept so onPageScrolled can tell an active drag
     * against an edge from a settled page.
     */
    private int currentPageScrollStatus;
    private List<Photo> mList;
    private Photo mPhotoDetail;
    private ImageLoader mImageLoader;
    private TextView tv;
    /**
     * The single edge toast, kept so a new one is only made once the previous one is no longer
     * shown.
     */
    private Toast toast;
    private String relation_id;
    private ImageView iv_zan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // Falls back to 0 when no position extra is present.
        current_PageNum = this.getIntent().getIntExtra("position", 0);
        relation_id = this.getIntent().getStringExtra("relation_id");
        // findView calls mList.get right after this, so the list must hold at least position + 1
        // photos.
        mList = (List<Photo>) this.getIntent().getSerializableExtra("listPhoto");
        mImageLoader = new ImageLoader(this);
        findView();
    }

    /**
     * 查找布局
     */
    private void findView() {
        TextView tView = (TextView) findViewById(R.id.tv_title);
        tv = (TextView) findViewById(R.id.tv);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tView.setText(getResources().getString(R.string.person_detail));
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_zan.setOnClickListener(this);
        mPhotoDetail = mList.get(current_PageNum);

        tv.setVisibility(View.VISIBLE);
        iv_zan.setVisibility(View.VISIBLE);
        tv.setText("上传者：" + mList.get(current_PageNum).getRealname());

        // The first icon comes from the zan value carried in the intent's Photo, while later page
        // changes read it from the database instead.
        if (mPhotoDetail.getZan() == 0) {
            iv_zan.setImageResource(R.drawable.button_bg_dianzan);
        } else {
            iv_zan.setImageResource(R.drawable.button_bg_yizan);
        }


        // The adapter gets the shared network helper, database, user and relation values from
        // BaseActivity so each page can load its own image.
        PhotoViewAdapter photoViewAdapter = new PhotoViewAdapter(this, getLayoutInflater(), mList, current_PageNum,
                mImageLoader,netWorkUtil,dbHelper,user_id,relation_id);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_photo);
        mViewPager.setAdapter(photoViewAdapter);
        // The listener is attached after this call, so onPageSelected does not run for the
        // starting page; its header and icon were set above.
        mViewPager.setCurrentItem(current_PageNum);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                current_PageNum = position;
                mPhotoDetail = mList.get(current_PageNum);
                tv.setText("上传者：" + mPhotoDetail.getRealname());

                // 查找数据库中点赞数据
                int id = mPhotoDetail.getId();
                Photo mPhoto = dbHelper.getPhoto(id, relation_id);
                // A zan of 0 means not liked; any other value shows the liked icon.
                if (mPhoto.getZan() == 0) {
                    iv_zan.setImageResource(R.drawable.button_bg_dianzan);
                } else {
                    iv_zan.setImageResource(R.drawable.button_bg_yizan);
                }

            }

            // 滑动时判断，当滑到第一页和最后一页时弹窗提醒。
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 0是第一页 1..是中间页 ，最后一页是mList.size()-1。
                if (current_PageNum == 0) {
                    // While dragging on the first page, an offset of 0 pixels means the pager did
                    // not move, so the user is pulling toward a page that does not exist.
                    if (positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (toast == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(PhotoDetailActivity.this,
                                    getResources().getString(R.string.first_page),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else if (current_PageNum == mList.size() - 1) {
                    if (positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (toast == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(PhotoDetailActivity.this, getResources()
                                            .getString(R.string.last_page),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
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
                PhotoDetailActivity.this.finish();
                break;
            case R.id.iv_zan:
                // 点赞
                // 判断是否已经点过赞
                mPhotoDetail = mList.get(current_PageNum);
                Photo mPhoto = dbHelper.getPhoto(mPhotoDetail.getId(), relation_id);
                // Only an unliked photo starts a request; tapping an already liked one does
                // nothing.
                if (mPhoto.getZan() == 0) {
                    try {
                        if (netWorkUtil.isNetworkAvailable()) {
                            // 点赞
                            new clickFavour().execute();
                        } else {
                            UIs.showToast(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                        }

                    } catch (Exception e) {
                        UIs.showToast(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    /**
     * Posts a like for mPhotoDetail as it stands when doInBackground runs and reports the outcome
     * as one integer code.
     */
    class clickFavour extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer resultCode;
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    String result = netWorkUtil.clickFavour(mPhotoDetail.getId() + "", user_id + "", relation_id + "");
                    // The reply must be a number: -1 stands for no network or any exception,
                    // including a reply that is not numeric, 0 for a refused like, and any other
                    // value for success.
                    resultCode = Integer.parseInt(result);
                } else {
                    resultCode = -1;
                }
            } catch (Exception e) {
                resultCode = -1;

            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the toasts and icon changes below are made
            // there.
            if (result == -1) {
                UIs.showToast(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            } else if (result == 0) {
                UIs.showToast(ctx, "点赞失败!", Toast.LENGTH_SHORT);
            } else {
                UIs.showToast(ctx, "点赞成功!", Toast.LENGTH_SHORT);
                iv_zan.setImageResource(R.drawable.button_bg_yizan);
                // 写入数据库
                dbHelper.setzan(mPhotoDetail.getId(), 1, result);

                if (dbHelper.getZanCount(mPhotoDetail.getId()) > 0) {
                    iv_zan.setImageResource(R.drawable.button_bg_yizan);
                }
            }
        }
    }
}
