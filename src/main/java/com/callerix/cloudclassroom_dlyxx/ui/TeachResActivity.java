/*
 * Lists teaching resources for the relation named by the "uuid" inside the intent's "bun" bundle,
 * in either an online or an offline view. When the network is available, DownLoad POSTs
 * relation_id, saves the response to a per-uuid JSON file, and parses it into dbHelper. Every
 * display path, including startup, failure and radio toggles, reads the list back through
 * dbHelper.getResource filtered by isonLine and hands it to the adapter. The offline view also
 * shows a storage bar computed by getFreeSpace.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.DownLoadCourseAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.Parse;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 授课资源Activity
 * 
 * 
 */
public class TeachResActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;
	@ViewInject(R.id.rg_study)
	RadioGroup rg_study;
	@ViewInject(R.id.online)
	RadioButton rb_online;
	@ViewInject(R.id.offline)
	RadioButton rb_offline;

	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;
	/**
	 * The uuid names the cache file, is the relation_id sent to the server and is the key for
	 * dbHelper.getResource.
	 */
	private String uu_id;
	private String jsonPath;
	private String path;
	private List<Resource> resList = new ArrayList<Resource>();
	private DownLoadCourseAdapter adapter;
	/**
	 * Chooses which resource set is listed; it is passed to both dbHelper.getResource and the
	 * adapter and is toggled by the radio group.
	 */
	private boolean isonLine = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_res);
		// Fills every @ViewInject field from the layout, so it must follow setContentView and
		// precede any use of those views.
		ViewUtils.inject(this);
		tView.setText(R.string.teachsource);
		// The intent must carry a bundle under "bun"; getBundleExtra returns null when it is
		// absent, and this line would then throw.
		uu_id = getIntent().getBundleExtra("bun").getString("uuid");
		jsonPath = MyApp.getUserJsonDir() + "/" + uu_id + "_resource.json";
		iv_back.setOnClickListener(this);
		// parse is set before DownLoad because its success callback uses it.
		parse = new Parse(this);
		adapter = new DownLoadCourseAdapter(this, resList);
		mListView.setAdapter(adapter);

		rg_study.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.online:
					isonLine = true;
					download_bottom.setVisibility(View.GONE);
					rb_online.setTextAppearance(TeachResActivity.this,
							R.style.RadioButtonCheck);
					resList = dbHelper.getResource(uu_id, isonLine);
					adapter.setData(resList, isonLine);
					break;
				case R.id.offline:
					isonLine = false;
					// The storage bar is shown only in the offline view and is recomputed by
					// getFreeSpace each time this button becomes checked.
					download_bottom.setVisibility(View.VISIBLE);
					getFreeSpace();
					resList = dbHelper.getResource(uu_id, isonLine);
					adapter.setData(resList, isonLine);
					break;
				default:
					break;
				}
			}
		});
		// Online, the dialog is shown here and closed by either callback; offline, whatever
		// dbHelper already stores for this uuid is listed.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			DownLoad(uu_id);
		} else {
			resList = dbHelper.getResource(uu_id, isonLine);
			adapter.setData(resList, isonLine);
		}
	}

	private void DownLoad(final String relation_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", uu_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"https://www.training.example/cs/device/resource.do", jsonPath, params, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						// Parsed resources are stored in dbHelper first and the list is read back
						// from it, so the online path and the offline path both show what the
						// database holds.
						parse.getResource(jsonPath, uu_id, dbHelper);
						resList = dbHelper.getResource(uu_id, isonLine);
						adapter.setData(resList, isonLine);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						// On failure the list falls back to what dbHelper already has for this
						// uuid from earlier downloads.
						resList = dbHelper.getResource(uu_id, isonLine);
						adapter.setData(resList, isonLine);
						mListView.setAdapter(adapter);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取存储空间大小
	 */
	@SuppressWarnings("deprecation")
	public void getFreeSpace() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs statFs = new StatFs(path.getPath());

		// The StatFs values are stored in long variables before multiplying, so the multiplication
		// is done in long and sizes above 2 GB do not overflow int.
		long blockSize = statFs.getBlockSize();
		long totalblocks = statFs.getBlockCount();
		long availaBlocks = statFs.getAvailableBlocks();

		long totalSize = blockSize * totalblocks;// 总空间
		long availSize = availaBlocks * blockSize;// 可用空间
		long fileSize = FileUtil.getFileSize();// 已下载空间
		String avail = Formatter.formatFileSize(context, availSize);
		String downloaded = Formatter.formatFileSize(context, fileSize);
		Formatter.formatFileSize(context, totalSize - fileSize - availSize);

		String sizeString = "已下载:" + downloaded + "/" + "可用:" + avail;

		pb_tv.setText(sizeString);
		
		// Percent of storage used: a total of 32,000,000,000 bytes with 8,000,000,000 available
		// gives (24,000,000,000 × 100) / 32,000,000,000 = 75, inside the 0 to 100 range set just
		// below; a total of zero would make this division throw.
		long pb=((totalSize-availSize)*100)/totalSize;

		pb_size.setMax(100);

		pb_size.setProgress(new Long(pb).intValue());

	}
}
