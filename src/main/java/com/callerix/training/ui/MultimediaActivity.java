/*
 * Shows a grid of captured media of one kind: videos when the intent's "type" extra is 2 (its
 * default), photos for any other value. Rows come from dbHelper, and rows whose file is missing
 * are pruned. Tapping the capture button makes a dashless UUID and opens the camera app with an
 * output file named after it. When the result is OK, onActivityResult saves a database row under
 * that same id; the id is kept in saved state so it survives recreation while the camera is open.
 * An edit toggle makes item taps toggle selection in the adapter instead of opening a viewer, and
 * the delete button hands removal to the adapter.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.MyMultimediaAdapter;
import com.callerix.training.bean.MyMultimedia;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MultimediaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which capture returned: 1 is a photo, 2 is a video.
     */
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;
    private List<MyMultimedia> mList;
    private MyMultimediaAdapter mAdapter;
    private static final int RESULT_CAPTURE_IMAGE = 1;// 照相
    private ImageView iv_Multimedia;
    private TextView tv_edit;
    private RelativeLayout rl_del;
    /**
     * While true, grid taps toggle selection instead of opening media; only the tv_edit button
     * flips it.
     */
    private boolean isEdit = false;
    /**
     * Set just before the camera is launched and read back in onActivityResult as both the row
     * uuid and the file title, so it must not change between the two.
     */
    private String MultimediaUuid;
    /**
     * 2 means video; every other value takes the photo path for directory, icon, viewer and
     * request code.
     */
    private int type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_activity_photo);
        type = getIntent().getIntExtra("type", 2);
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: the file it writes is named after this uuid.
            MultimediaUuid = savedInstanceState.getString("MultimediaUuid");
        }
        findView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("MultimediaUuid", MultimediaUuid);
    }

    private void findView() {
        TextView tView = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_Multimedia = (ImageView) findViewById(R.id.iv_group);
        ImageView iv_del = (ImageView) findViewById(R.id.iv_del);
        rl_del = (RelativeLayout) findViewById(R.id.rl_del);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("编辑");
        iv_Multimedia.setVisibility(View.VISIBLE);
        iv_del.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_Multimedia.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // This load is replaced by the findList call below before the adapter receives the list.
        mList = dbHelper.getMyMediaList(type);
        if (type == 2) {
            iv_Multimedia.setImageResource(R.drawable.button_luxiang);
            tView.setText(getResources().getString(R.string.video_album));
        } else {
            iv_Multimedia.setImageResource(R.drawable.button_zhaoxiang);
            tView.setText(getResources().getString(R.string.photo_album));
        }
        PullToRefreshGridView mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo);
        // Pull gestures are off; the wrapper is used only for its inner GridView.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        GridView mGridView = mPullToRefreshGridView.getRefreshableView();
        // Must run after tv_edit is bound, because findList sets that view's visibility.
        findList();
        mAdapter = new MyMultimediaAdapter(type,this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEdit) {
                    mAdapter.chiceState(position);
                } else {
                    if (type==2){
                        Intent mIntent = new Intent(MultimediaActivity.this, VideoViewActivity.class);
                        // The player gets "resource" false and a path built from the video
                        // directory plus the stored title, which is the same name the capture
                        // wrote.
                        mIntent.putExtra("resource", false);
                        mIntent.putExtra("title", mList.get(position).getTitle());
                        mIntent.putExtra("url", MyApp.getVideoDir() + "/" + mList.get(position).getTitle());
                        startActivity(mIntent);
                    }else {
                        Intent mIntent = new Intent(MultimediaActivity.this, PhotoDetailActivity.class);
                        mIntent.putExtra("position", position);
                        // Passes the whole list with the tapped index rather than a single item.
                        mIntent.putExtra("listPhoto", (Serializable) mList);
                        mIntent.putExtra("type", 1);
                        startActivity(mIntent);
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads on return so rows changed elsewhere, or files that have vanished, show
        // correctly.
        findList();
        mAdapter.setMultimedia(mList);
    }
    /**
     * Reloads rows of the current type and drops every row whose file no longer exists in the
     * video or photo directory, deleting it from the database as well. A null or empty result
     * becomes a new empty list and hides the edit button.
     */
    private void findList(){
        mList = dbHelper.getMyMediaList(type);
        if (mList != null && mList.size() > 0) {
            tv_edit.setVisibility(View.VISIBLE);
            for (int i = 0; i < mList.size(); i++) {
                MyMultimedia myMultimedia = mList.get(i);
                String title = myMultimedia.getTitle();
                File mFile;
                if (type==2){
                    mFile = new File(MyApp.getVideoDir(), title);
                }else {
                    mFile = new File(MyApp.getPhotoDir(), title);
                }
                if (!mFile.exists()) {
                    dbHelper.deleteMyMedia(myMultimedia.getUuid());
                    mList.remove(i);
                    // Steps back so the element shifted into slot i is checked. For example,
                    // removing index 2 of 5 moves the old index 3 down to 2, and the loop's i++
                    // lands on 2 again.
                    i--;
                }
            }
        } else {
            mList = new ArrayList<>();
            tv_edit.setVisibility(View.GONE);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Creation time is stored as a local-time string in this pattern.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    MyMultimedia mPhoto = new MyMultimedia();
                    mPhoto.setUuid(MultimediaUuid);
                    mPhoto.setType(type);
                    mPhoto.setUser_id(MyApp.login.getUser_id());
                    // The title is the same name given as EXTRA_OUTPUT, which is how findList
                    // later locates the file in the photo directory.
                    mPhoto.setTitle(MultimediaUuid + ".jpg");
                    mPhoto.setCreatetime(time);
                    dbHelper.saveMyMedia(mPhoto);
                    // Re-reading right after the save shows the new row. If the camera wrote no
                    // file, findList deletes this new row at once.
                    findList();
                    mAdapter.setMultimedia(mList);
                }
                break;
            case REQUEST_CODE_TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    MyMultimedia mPhoto = new MyMultimedia();
                    mPhoto.setUuid(MultimediaUuid);
                    mPhoto.setType(type);
                    mPhoto.setUser_id(MyApp.login.getUser_id());
                    // Matches the video file name built in onClick, so findList finds it in the
                    // video directory.
                    mPhoto.setTitle(MultimediaUuid + ".mp4");
                    mPhoto.setCreatetime(time);
                    dbHelper.saveMyMedia(mPhoto);
                    findList();
                    mAdapter.setMultimedia(mList);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_del:
                // The adapter works out which items are selected and removes them.
                mAdapter.del();
                break;
            case R.id.iv_group:
                String uuid = UUID.randomUUID().toString();
                // Cuts the four hyphens out of the 36-character UUID string, leaving 32 hex
                // characters: the ranges skip indexes 8, 13, 18 and 23, where the hyphens sit.
                MultimediaUuid = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
                if (type==2){
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    String fileName = MultimediaUuid+".mp4";
                    File out = new File(MyApp.getVideoDir(), fileName);
                    Uri uri = Uri.fromFile(out);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    // This request code routes the result to the video branch of onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
                }else {
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String fileName = MultimediaUuid+".jpg";
                    File out = new File(MyApp.getPhotoDir(), fileName);
                    Uri uri = Uri.fromFile(out);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 画质0表示低质量，适合彩信；1表示高质量
                    startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);
                }
                break;
            case R.id.tv_edit:
                // Entering edit mode shows the delete bar and hides the capture button with
                // INVISIBLE, which keeps its layout space; leaving edit mode reverses both.
                if (isEdit) {
                    isEdit = false;
                    tv_edit.setText("编辑");
                    rl_del.setVisibility(View.GONE);
                    iv_Multimedia.setVisibility(View.VISIBLE);
                } else {
                    isEdit = true;
                    tv_edit.setText("取消");
                    rl_del.setVisibility(View.VISIBLE);
                    iv_Multimedia.setVisibility(View.INVISIBLE);
                }
                // The adapter is told the new mode after the views change, so its rows match the
                // header state.
                mAdapter.IsEdit(isEdit);
                // The edit button stays visible only while the adapter holds items.
                if (mAdapter.getCount() > 0) {
                    tv_edit.setVisibility(View.VISIBLE);
                } else {
                    tv_edit.setVisibility(View.GONE);
                }
                break;
        }
    }
}
