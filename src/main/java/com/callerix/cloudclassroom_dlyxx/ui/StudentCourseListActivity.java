/*
 * Lists one student's courses in a class, using the class and student ids passed in the Intent.
 * When the network is available it first downloads the list as JSON to a file named after uu_id,
 * then parses that file into the adapter. Without network, or when the download fails, it parses
 * whatever file is already there.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.UserCourseSituationAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.StudentCourse;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class StudentCourseListActivity extends BaseActivity implements View.OnClickListener{

	private ListView mListView;
	private UserCourseSituationAdapter adapter;
	
	private int class_id;
	private int student_id;
	private String uu_id;
	private String jsonPath;
	
	private TextView mTitle;
	private ArrayList<StudentCourse.ClassCourse> courseList = new ArrayList<StudentCourse.ClassCourse>();
	
	boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_course_list);

		// Both ids default to 0 when the caller leaves them out, and they are sent as the
		// request's class_id and user_id.
		class_id = getIntent().getIntExtra("class_id", 0);
		student_id = getIntent().getIntExtra("student_id", 0);
		uu_id = getIntent().getStringExtra("uu_id");
		//初始化查看布局控件id
		findView();
		mTitle.setText(getIntent().getStringExtra("title"));
		//初始化json存放路径
		jsonPath = MyApp.getUserJsonDir()+"/"+uu_id+"_userStudentCourse.json";

		netWorkUtil = NetWorkUtil.getInstance(this);
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			DownLoadJson();	
		} else {
			shouUI();
		}
		
	}
 
	private void DownLoadJson() {
		String url = "https://www.training-center.example/cs/device/clazz!studentCourse.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "" + class_id);
		params.addBodyParameter("user_id", "" + student_id);
		// The server reply is written straight to jsonPath, which shouUI then parses.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, jsonPath, params,false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				shouUI();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				// The list is still filled from any earlier cached file before the network error
				// toast appears.
				shouUI();
				UIs.showToast(StudentCourseListActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
			}		
		});
	}

	private void shouUI() {
	
		// Replaces courseList with a list parsed from the file and passes it to the adapter, which
		// was created with the first, empty list.
		courseList = parse.getClasStudentCourseList(jsonPath);
		adapter.setData(courseList);
	}
	
	private void findView() {
		mTitle = (TextView) this.findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		mListView = (ListView) this.findViewById(R.id.mList);
		adapter = new UserCourseSituationAdapter(this, courseList);
		mListView.setAdapter(adapter);
		
		iv_back.setOnClickListener(this);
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
