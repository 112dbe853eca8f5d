/*
 * Picks one picture for a repair report. Tapping an image compresses it to repairs<num>.jpg in the
 * image directory and returns that path as photo_path, instead of toggling a selection.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callerix.training.MyApp;
import com.callerix.training.img.util.FileUtils;

import java.io.File;

/**
 * 报修图片：选一张，压缩成副本（报修页会再改写该文件）后返回其路径 photo_path；num为第几张
 */
public class SelePicActivity extends SelectPicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The confirm button is hidden because a single tap already returns.
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void onPick(String path) {
		File file = FileUtils.compressFile(path,
				new File(MyApp.ta_getImgDir(), "repairs" + getIntent().getStringExtra("num") + ".jpg").getPath());
		Intent data = new Intent();
		data.putExtra("photo_path", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}
