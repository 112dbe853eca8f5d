/*
 * Shows one of three class lists (classes the user manages, the user's own classes, all classes),
 * each as a tab with its own URL, cache file, parse key and adapter mode. When online,
 * downloadData POSTs user_id, writes the response to the tab's cache file, and parses that file in
 * the callback. When offline, the same cache file from an earlier download is parsed directly.
 * Each load replaces the shared studyClass list, which item clicks index to build the
 * ClassDetailActivity intent. onCreate picks the starting tab from is_class_teacher, and tab
 * clicks switch it later.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.MyManagerClassFragmentAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.User_Class;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 学习班级
 *
 *         类型 1 班级管理 2 学习班级
 */
public class StudyClassActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;

	private TextView tv_allstudyclasses, tv_mystudyclasses, tv_studyclasseslist;

	private RelativeLayout layout01, layout02, layout03;

	private View line01, line02, line03;

	private MyManagerClassFragmentAdapter managerAdapter;

	private ListView listView;

	/**
	 * Last parsed class list, replaced on every load; item clicks index into it by list position,
	 * so it must hold the same entries the adapter was last given.
	 */
	private ArrayList<User_Class> studyClass;

	/**
	 * Sent to ClassDetailActivity as the "type" extra: 1 while the managed-classes tab is active,
	 * 0 for the other two tabs.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_class);
		findView();
		// The adapter is created before any load because both the online callback and the offline
		// branch call setList on it.
		managerAdapter = new MyManagerClassFragmentAdapter(this);
		listView.setAdapter(managerAdapter);
		tv_studyclasseslist.setTextColor(getResources().getColor(R.color.blue));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A value of "1" starts on the managed-classes tab with adapter mode 1; any other value
		// hides that tab altogether and starts on the user's own classes with mode 2, leaving type
		// at 0.
		if (is_class_teacher.equals("1")) {
			type = 1;
			layout01.setVisibility(View.VISIBLE);
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_studyclasseslist.setTextColor(getResources()
					.getColor(R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_mystudyclasses.setTextColor(Color.BLACK);
			// Online, the response lands in the cache file and is parsed in the callback; offline,
			// whatever an earlier download left in that same file is parsed right away.
			if (netWorkUtil.isNetworkAvailable()) {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "ssuser_class.json";
				String url = "https://www.training.example/cs/device/teacher_class.do";
				downloadData(url, jsonPath, 1, 1);
			} else {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "ssuser_class.json";
				studyClass = parse.getStudyClass(jsonPath, 1);
				managerAdapter.setList(this, studyClass, 1);
			}
		} else {
			layout01.setVisibility(View.GONE);
			line02.setVisibility(View.VISIBLE);
			line03.setVisibility(View.GONE);
			tv_mystudyclasses.setTextColor(getResources()
					.getColor(R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "user_class.json";
				String url = "https://www.training.example/cs/device/user_class.do";
				downloadData(url, jsonPath, 1, 2);
			} else {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "user_class.json";
				studyClass = parse.getStudyClass(jsonPath, 1);
				managerAdapter.setList(this, studyClass, 2);
			}
		}
	}

	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		layout01 = (RelativeLayout) findViewById(R.id.relativeLayout01);
		layout02 = (RelativeLayout) findViewById(R.id.relativeLayout02);
		layout03 = (RelativeLayout) findViewById(R.id.relativeLayout03);
		line01 = findViewById(R.id.line01);
		line02 = findViewById(R.id.line02);
		line03 = findViewById(R.id.line03);
		tv_allstudyclasses = (TextView) findViewById(R.id.tv_allstudyclasses);
		tv_mystudyclasses = (TextView) findViewById(R.id.tv_mystudyclasses);
		tv_studyclasseslist = (TextView) findViewById(R.id.tv_studyclasseslist);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		// arg2 is the clicked row's position, which matches the index in studyClass because the
		// adapter was filled from that same list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Concatenating with an empty string turns the id into text, so the detail screen
				// receives class_id as a String extra.
				intent.putExtra("class_id", ""
						+ studyClass.get(arg2).getId());
				intent.putExtra("name", studyClass.get(arg2).getClass_name());
				intent.putExtra("uuid", studyClass.get(arg2).getUuid());
				intent.putExtra("type", type);
				intent.setClass(StudyClassActivity.this,
						ClassDetailActivity.class);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		RequestParams params = new RequestParams();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Every tab case follows one pattern: set type, show only its own underline, color only
		// its own label blue, then load its list online or from cache.
		case R.id.relativeLayout01:// 管理班级
			type = 1;
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_studyclasseslist.setTextColor(getResources()
					.getColor(R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_mystudyclasses.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "ssuser_class.json";
				String url = "https://www.training.example/cs/device/teacher_class.do";
				downloadData(url, jsonPath, 1, 1);
			} else {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "ssuser_class.json";
				studyClass = parse.getStudyClass(jsonPath, 1);
				managerAdapter.setList(this, studyClass, 1);
			}
			break;
		case R.id.relativeLayout02:// 我的班级
			type = 0;
			line02.setVisibility(View.VISIBLE);
			line01.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_mystudyclasses.setTextColor(getResources()
					.getColor(R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_studyclasseslist.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "user_class.json";
				String url = "https://www.training.example/cs/device/user_class.do";
				downloadData(url, jsonPath, 1, 2);
			} else {
				String jsonPath = MyApp.getUserJsonDir() + "/"
						+ "user_class.json";
				studyClass = parse.getStudyClass(jsonPath, 1);
				managerAdapter.setList(this, studyClass, 2);
			}
			break;
		// The all-classes tab reads class.json with parse key 2 and adapter mode 3, while the
		// other two tabs use parse key 1.
		case R.id.relativeLayout03:
			type = 0;
			line03.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
			tv_allstudyclasses.setTextColor(getResources().getColor(
					R.color.blue));
			tv_mystudyclasses.setTextColor(Color.BLACK);
			tv_studyclasseslist.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				String jsonPath = MyApp.getUserJsonDir() + "/" + "class.json";
				String url = "https://www.training.example/cs/device/clazz.do";
				downloadData(url, jsonPath, 2, 3);
			} else {
				String jsonPath = MyApp.getUserJsonDir() + "/" + "class.json";
				studyClass = parse.getStudyClass(jsonPath, 2);
				managerAdapter.setList(this, studyClass, 3);
			}
			break;

		default:
			break;
		}
	};

	/**
	 * 下载数据
	 * 
	 * @param url
	 * @param target
	 * @param key
	 * @param mode
	 */
	public void downloadData(String url, final String target, final int key,
			final int mode) {
		// The body carries only user_id, so the three lists differ solely by the URL passed in.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// The loading dialog is dismissed in both callbacks, so each request started here closes
		// it on success and on failure.
		dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params,
				true, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// key chooses how parse reads the file and mode how the adapter shows it;
						// both arrive unchanged from the caller, for example key 2 and mode 3 for
						// the all-classes tab.
						studyClass = parse.getStudyClass(target, key);
						managerAdapter.setList(StudyClassActivity.this,
								studyClass, mode);
						dialog_loading.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						// On failure the list is rebuilt from the cache file only if that file
						// exists; otherwise the list from the previous load stays on screen.
						File file = new File(target);
						if (file.exists()) {
							studyClass = parse.getStudyClass(target, key);
							managerAdapter.setList(StudyClassActivity.this,
									studyClass, mode);
						}
					}
				});
	}

}
