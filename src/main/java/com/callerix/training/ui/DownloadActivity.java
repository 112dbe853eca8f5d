/*
 * Lists the courses dbHelper reports as downloaded and shows how much of the external volume is in
 * use. The list and the storage figures are rebuilt in onStart, so coming back to the screen picks
 * up changes made while it was hidden; onCreate only sets the layout, injects views and sets the
 * title.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.util.FileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.mList)
	ListView mListView;

	@ViewInject(R.id.tv_title)
	TextView tView;

	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;

	@ViewInject(R.id.pb_tv)
	TextView pb_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_download);
		ViewUtils.inject(this);
		tView.setText(R.string.tv_download);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh adapter is built on each start instead of updating the previous one.
		List<Resource> list = dbHelper.getDownloadCourse();
		DownloadCourseAdapter adapter = new DownloadCourseAdapter(this, list, false, true, false);
		mListView.setAdapter(adapter);
		getFreeSpace();
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Same computation as DataManageActivity.getFreeSpace: the label shows downloaded size and
	 * free space, the bar the percent of the volume used.
	 */
	public void getFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long totalblocks = statfs.getBlockCount();
		long availaBlock = statfs.getAvailableBlocks();
		long totalSize = blocSize * totalblocks;
		long availSize = availaBlock * blocSize;
		long fileSize = FileUtil.getFileSize();

		String avail = Formatter.formatFileSize(context, availSize);
		String routine = Formatter.formatFileSize(context, fileSize);
		String total = Formatter.formatFileSize(context, (totalSize - fileSize - availSize));

		String sizeString = "已下载:" + routine + "/可用:" + avail;
		pb_tv.setText(sizeString);
		// Integer division truncates: 30 GB used of 64 GB gives 3000 / 64 = 46.875, shown as 46; a
		// volume reporting zero blocks makes this division throw ArithmeticException.
		long usedPercent = (totalSize - availSize) * 100 / totalSize;
		pb_size.setMax(100);
		pb_size.setProgress(new Long(usedPercent).intValue());
	}
}
