/*
 * Lists resources of one category from the local database, refreshes them from the network on
 * open, and switches between all resources (online tab) and downloaded ones (offline tab). The
 * category comes from matching the intent's "name" against two string resources, giving 1 or 3.
 * onCreate shows the database list at once, then DownloadJson calls netWorkUtil.downloadResource
 * in the background and, on result 1, parses the JSON file at jsonPath into the database before
 * reloading. The offline tab also shows storage use from getFreeSpace.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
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
import com.callerix.training.MyApp;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataManageActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.mList)
	ListView mListView;

	@ViewInject(R.id.tv_title)
	TextView tView;

	@ViewInject(R.id.offline)
	RadioButton rb_offline;
	@ViewInject(R.id.online)
	RadioButton rb_online;

	@ViewInject(R.id.rg_study)
	RadioGroup rg_study;

	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;

	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	/**
	 * Starts empty so the adapter has a list before the database load replaces it.
	 */
	private List<Resource> docList = new ArrayList<>();

	private DownloadCourseAdapter adapter;
	/**
	 * Stays 0 when the name matches neither string; the database calls receive it as a string,
	 * such as "3".
	 */
	private int category;
	private String title;
	/**
	 * parse.getResources reads this file after a download returns 1.
	 */
	private String jsonPath;

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_datamanage);
		ViewUtils.inject(this);
		jsonPath = MyApp.ta_getJsonDir() + "/resource.json";
		index = getIntent().getIntExtra("index", 0);
		parse = new Parse(DataManageActivity.this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		iv_back.setOnClickListener(this);
		// The intent must carry "name", since equals is called on it directly.
		if (name.equals(getResources().getString(R.string.item_teach_data))) {
			category = 1;
		} else if (name.equals(getResources().getString(R.string.item_homework_share))) {
			category = 3;
		}
		adapter = new DownloadCourseAdapter(this, docList, true, false, false);
		mListView.setAdapter(adapter);

		docList = dbHelper.getResources("" + category);
		// The online and no-network paths pass true as the second argument with getResources; the
		// offline tab passes false with getDownloadResources.
		adapter.setList(docList, true, false);
		// The online/offline switch is wired before the refresh, so the offline tab works
		// whether or not the refresh runs or succeeds.
		rg_study.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.online:
					// Both buttons are reset to the plain style first, so after each switch only
					// the checked one carries RadioButtonCheck.
					setRadioButtonNotSelected();
					download_bottom.setVisibility(View.GONE);
					rb_online.setTextAppearance(DataManageActivity.this, R.style.RadioButtonCheck);
					docList = dbHelper.getResources("" + category);
					adapter.setList(docList, true, false);
					break;
				case R.id.offline:
					setRadioButtonNotSelected();
					download_bottom.setVisibility(View.VISIBLE);
					getFreeSpace();
					rb_offline.setTextAppearance(DataManageActivity.this, R.style.RadioButtonCheck);
					docList = dbHelper.getDownloadResources("" + category);
					adapter.setList(docList, false, false);
					break;
				}
			}
		});
		// The loading dialog is shown only here and dismissed in onPostExecute, which runs for
		// every result the task returns.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			docList = dbHelper.getResources("" + category);
			adapter.setList(docList, true, false);
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		/**
		 * Yields 0 if the network was lost between the check in onCreate and this run, and -1 on
		 * any exception; any other value from downloadResource is passed through unchanged.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			try {
				int result;
				if (netWorkUtil.isNetworkAvailable()) {
					result = netWorkUtil.downloadResource(category);
				} else {
					result = 0;
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// Only 1, 0 and -1 are handled; any other result just closes the dialog and leaves the
			// list as loaded in onCreate, as -1 also does.
			switch (result) {
			case 1:
				parse.getResources(jsonPath, dbHelper, category);
				docList = dbHelper.getResources("" + category);
				adapter.setList(docList, true, false);
				break;
			case 0:
				docList = dbHelper.getResources("" + category);
				adapter.setList(docList, true, false);
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case -1:
				UIs.showToast(activity, "更新异常!");
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
	private void setRadioButtonNotSelected() {
		rb_online.setTextAppearance(this, R.style.RadioButton);
		rb_offline.setTextAppearance(this, R.style.RadioButton);
	}

	/**
	 * Label shows downloaded size from FileUtil.getFileSize and free space; the bar shows the
	 * share of the whole external volume in use. Example: block size 4096, 1,000,000 blocks,
	 * 250,000 free gives (4,096,000,000 - 1,024,000,000) * 100 / 4,096,000,000 = 75.
	 */
	public void getFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long totalblocks = statfs.getBlockCount();
		long availaBlock = statfs.getAvailableBlocks();
		// Products are taken in long, so volumes above 2 GB do not overflow.
		long totalSize = blocSize * totalblocks;
		long availSize = availaBlock * blocSize;
		long fileSize = FileUtil.getFileSize();
		
		String avail = Formatter.formatFileSize(context, availSize);
		String routine = Formatter.formatFileSize(context, fileSize);
		String total = Formatter.formatFileSize(context, (totalSize - fileSize - availSize));

		String sizeString = "已下载:" + routine + "/可用:" + avail;
		pb_tv.setText(sizeString);
		long usedPercent = (totalSize - availSize) * 100 / totalSize;
		pb_size.setMax(100);
		pb_size.setProgress(new Long(usedPercent).intValue());
	}
}
