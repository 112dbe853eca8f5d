/*
 * Shows a user's study record (course count and hours) for one year at a time, picked from a
 * horizontally scrolling row of year tabs. getYWCdate builds one tab per entry of
 * DateUtil.Arr_YearsDate(), selects the first by default and loads its data. A tap on a tab
 * restyles all tabs, scrolls the row, and points userRecodJson at that year's cache file. It then
 * either downloads the record into that file or reads the file as it is. Both paths end in
 * getUserLRecordJson, which parses the JSON and fills the two counters.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.UserRecordBean;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 学习档案
 * 
 */
public class StudyFileActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	
	// 已完成学时
	private TextView tv_course_num, tv_credit_num;
	private LinearLayout hsv_content;// 横向滚动内容容器
	private HorizontalScrollView hsv_view;// 横滚控件
	
	/**
	 * Cache file path for the selected year; the download callbacks read this field when they
	 * finish, so it must be set before each request.
	 */
	private String userRecodJson;
	
	/**
	 * Every year tab, kept so a tap can reset all of them before highlighting the chosen one.
	 */
	private ArrayList<View> view_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_file);
		findView();
		getYWCdate();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_course_num = (TextView) findViewById(R.id.tv_course_num);
		tv_credit_num = (TextView) findViewById(R.id.tv_credit_num);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		iv_back.setOnClickListener(this);
	}

	/**
	 * 已完成学时时间片段
	 */
	private void getYWCdate() {
		view_list = new ArrayList<View>();
		// Years[0] is loaded at start and its tab is labelled 本年度 instead of with its number.
		final String Years[] = DateUtil.Arr_YearsDate();
		userRecodJson = MyApp.getUserJsonDir() + "/"
				+ Years[0] + "_user_record.json";
		if (netWorkUtil.isNetworkAvailable()) {
			DownloadUserLRecordJson(Years[0]);
		} else {
			getFileJson(userRecodJson);
		}
		for (int i = 0; i < Years.length; i++) {
			View item_ywcdate = LayoutInflater.from(this).inflate(
					R.layout.item_ywcdate, null);
			final TextView tv = (TextView) item_ywcdate.findViewById(R.id.tv);
			final View line = item_ywcdate.findViewById(R.id.line);
            // A final copy of the loop index for the click listener, which uses it to pick its
            // year and scroll offset.
            final int j=i;
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(Years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(item_ywcdate);
			hsv_content
					.addView(item_ywcdate, (MyApp.getWidth()) / 4, LinearLayout.LayoutParams.MATCH_PARENT);
			// Every tab is first given the unselected style with a hidden underline, and only
			// index 0 is then switched to the checked style.
			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);
			//设置默认
			if(i==0){
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
			}
			item_ywcdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a width of 1080, 1080 / 5 is 216 in integer division, adding 0.5f and
					// casting leaves 216, and tapping tab j = 3 scrolls to x = 432; for j = 0 the
					// target is -216.
					hsv_view.smoothScrollTo((j - 1)
							* (int) ((MyApp.getWidth()/5) + 0.5f),
							0);
					for (View views : view_list) {
						TextView tv = (TextView) views.findViewById(R.id.tv);
						View line = views.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date_black);
						line.setVisibility(View.GONE);
					}
					// tv and line here are the captured views of the tapped tab; the same names
					// inside the reset loop above are separate locals of that loop.
					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					userRecodJson = MyApp.getUserJsonDir() + "/"
							+ Years[j] + "_user_record.json";
					if (netWorkUtil.isNetworkAvailable()) {
						DownloadUserLRecordJson(Years[j]);
					} else {
						getFileJson(userRecodJson);
					}

				}
			});
		}
	}

	/**
	 * 下载获取获取用户已学数据
	 */

	public void DownloadUserLRecordJson(String year) {
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("year", year);
		// The response is written to the path held in userRecodJson, the same field onSuccess
		// reads back.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training.example/cs/device/user_record.do",
				userRecodJson, params, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						getUserLRecordJson(userRecodJson);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						//本地缓存文件存在则从缓存读取
						if (FileUtil.isExists(userRecodJson)) {
							getFileJson(userRecodJson);
						}else {
							// With no cache to fall back on, the counters keep their previous
							// values and only an error toast appears.
							UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);	
						}
					}
				});
	}

	/**
	 * 解析获取用户已学时统计数据
	 */

	protected void getUserLRecordJson(String userRecodJson) {
		String json = FileUtil.ReadTxtFile(userRecodJson);
		if (FileUtil.isJson(json)) {// 判断请求到的数据是否符合Json格式
			Gson gson = new Gson();

			UserRecordBean mBean = gson
					.fromJson(json, UserRecordBean.class);
			// Status 1 shows the counts; any other status, or text that is not JSON, sets both
			// counters to "0" and shows the get-data error toast.
			if (mBean.getStatus() == 1) {
				tv_course_num.setText(mBean.getCourse_sum());
				tv_credit_num.setText(mBean.getCourse_hour());
			} else {
				tv_course_num.setText("0");
				tv_credit_num.setText("0");
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}

		} else {
			tv_course_num.setText("0");
			tv_credit_num.setText("0");
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 获取本地文件数据
	 */

	protected void getFileJson(String userRecodJson) {
		String json = FileUtil.ReadTxtFile(userRecodJson);
		// Checks the cached text before passing the path on, and getUserLRecordJson then reads the
		// same file again; a missing or non-JSON cache shows the update-error toast and leaves the
		// counters unchanged.
		if (json != null && FileUtil.isJson(json)) {
			getUserLRecordJson(userRecodJson);
		} else {
			UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
