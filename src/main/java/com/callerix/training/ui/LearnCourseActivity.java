/*
 * Lists the micro-courses of one category and scrolls to a requested course. Views are bound by
 * xUtils annotations through ViewUtils.inject, which has to run after setContentView and before
 * tView is used. When online, getJson downloads the course JSON to a file, Parse handles it, and
 * the list is read back from dbHelper. When offline or when the download fails, the list comes
 * from what dbHelper already holds.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

/**
 * 
 * 微课列表界面
 * 
 */
public class LearnCourseActivity extends BaseActivity {
	@ViewInject(R.id.iv_back)ImageView iv_back;
	@ViewInject(R.id.tv_title)TextView tView;
	@ViewInject(R.id.mList)ListView mListView;
	private String course_id;
	/**
	 * Category from the intent, 0 if absent. It is used in the cache file name and the database
	 * query, and with 10000 subtracted it becomes the subject_id.
	 */
	private int category;
	private List<Resource> list;
	private DownloadCourseAdapter adapter;
	private String jsonPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_learning);
		ViewUtils.inject(this);
		tView.setText("课程");
		Intent intent = getIntent();
		category = intent.getIntExtra("category", 0);
		course_id = intent.getStringExtra("course_id");
		// For example, category 10003 gives "<jsonDir>/10003microcourse.json", so each category
		// caches to its own file.
		jsonPath = MyApp.ta_getJsonDir() + "/" + category + "microcourse.json";
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			getJson();
		} else {
			list = dbHelper.getCourse(category + "");
			selectionListview(list);
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}
	
	private void getJson(){
		// For example, category 10003 gives subject_id 3, and the default 0 gives -10000.
		int subject_id = category - 10000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("system_id", MyApp.system_id);
		params.addBodyParameter("subject_id", "" + subject_id);
		HttpUtils http = netWorkUtil.getHttp();
		// The response is written to jsonPath, and false makes each visit fetch the whole file anew.
		http.download(HttpRequest.HttpMethod.POST,
				"https://api.courses.example/device/micro_course.action",
				jsonPath, params, false, new RequestCallBack<File>() {	

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						// The downloaded file is parsed before dbHelper is queried, so the list is
						// read from dbHelper on success as well as on failure.
						parse.parseMicroCourse(jsonPath, category);
						list = dbHelper.getCourse(category + "");
						selectionListview(list);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						list = dbHelper.getCourse(category + "");
						selectionListview(list);
						UIs.showToast(activity, getResources().getString(R.string.network_not_available));					
					}
				});
}

	/**
	 * 初始化设置数据
	 * 
	 * @param data
	 */
	public void selectionListview(List<Resource> data) {
		adapter = new DownloadCourseAdapter(this, data, true, true, false);
		mListView.setAdapter(adapter);
		// A course_id of "0" means no target; otherwise the first entry with a matching id is
		// selected. course_id must not be null, since equals is called on it.
		if (!course_id.equals("0")) {
			for (int i = 0; i < data.size(); i++) {
				String id = data.get(i).getId();
				if (id.equals(course_id)) {
					mListView.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * xUtils binds this method to clicks on the back icon once ViewUtils.inject has run.
	 */
	@OnClick(R.id.iv_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
