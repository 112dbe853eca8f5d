package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考试中心：我已选课程中的考试，点击进入考试页（LocalWebActivity）
 */
public class TestActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.mListView)
	ListView mListView;

	private String examJson;
	private ArrayList<HashMap<String, Object>> exams = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ViewUtils.inject(this);

		tv_title.setText("考试中心");
		examJson = MyApp.getUserJsonDir() + "/exam_list.json";
		mListView.setEmptyView(findViewById(R.id.tv_empty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> exam = exams.get(position);
				Intent intent = new Intent(TestActivity.this, LocalWebActivity.class);
				intent.putExtra("name", (String) exam.get("exam_name"));
				intent.putExtra("course_id", (String) exam.get("course_id"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次回到本页重新获取，考完的成绩随之更新
		if (netWorkUtil.isNetworkAvailable()) {
			getExamList();
		} else {
			showExams();
		}
	}

	/**
	 * 下载考试列表
	 */
	private void getExamList() {
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.classroom.example/cs/device/exam_user!getExamList.do",
				examJson, params, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						showExams();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						//本地缓存文件存在则从缓存读取
						if (FileUtil.isExists(examJson)) {
							showExams();
						} else {
							UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 解析考试列表（exam 数组）并显示：考试名称，成绩或“未考试”
	 */
	private void showExams() {
		exams = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject jsonObj = new JSONObject(FileUtil.ReadTxtFile(examJson));
			JSONArray jsonArray = jsonObj.optJSONArray("exam");
			for (int i = 0; jsonObj.optInt("status") == 1 && i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("exam_name", item.optString("exam_name"));
				map.put("course_id", item.optInt("course_id") + "");
				map.put("score", item.optInt("status") == 1 ? "成绩：" + item.optString("score") : "未考试");
				exams.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView.setAdapter(new SimpleAdapter(this, exams, android.R.layout.simple_list_item_2,
				new String[] { "exam_name", "score" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
