/*
 * Shows the signed-in user's class lists under three tabs and opens ClassDetailActivity for a
 * tapped class. Every tab works the same way. Online, downloadData POSTs the inherited user_id,
 * writes the JSON reply to a per-tab file in the user's JSON directory, then parses that file.
 * Offline, the cached file is parsed directly. Each load replaces studyClass and hands it to the
 * adapter with a list mode. The item listener reads the same field, so the list shown and the list
 * indexed always come from the same parse. onCreateView picks the starting tab from the inherited
 * is_class_teacher flag, and the tab clicks in onClick reload the list.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.MyManagerClassFragmentAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.User_Class;
import com.callerix.cloudclassroom_dlyxx.ui.ClassDetailActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class MyClassFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 1 while the teacher tab is selected and 0 otherwise. It doubles as the adapter's list mode
	 * for that tab, so the teacher list is always loaded with mode 1.
	 */
	private int isTeacher = 0;
	private View view;
	private RelativeLayout layout01;
	private RelativeLayout layout02;
	private RelativeLayout layout03;
	private View line01;
	private View line02;
	private View line03;
	private TextView tv_allstudyclasses;
	private TextView tv_mystudyclasses;
	private TextView tv_studyclasseslist;
	private ListView listView;
	/**
	 * The list last parsed from a cached JSON file. The item click handler resolves positions
	 * against it, so it must be the list most recently passed to managerAdapter.
	 */
	private ArrayList<User_Class> studyClass;
	private MyManagerClassFragmentAdapter managerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, null);
		findView();
		managerAdapter = new MyManagerClassFragmentAdapter(getActivity());
		listView.setAdapter(managerAdapter);
		tv_studyclasseslist.setTextColor(getResources().getColor(R.color.blue));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// is_class_teacher must not be null here. Only the exact string "1" makes the teacher tab
		// visible and selected. Any other value hides that tab and starts on the user's own study
		// list.
		if (is_class_teacher.equals("1")) {
			layout01.setVisibility(View.VISIBLE);
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_studyclasseslist.setTextColor(getResources().getColor(
					R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_mystudyclasses.setTextColor(Color.BLACK);
			isTeacher = 1;
			if (netWorkUtil.isNetworkAvailable()) {
				String target = MyApp.getUserJsonDir()+"/ssuser_class.json";
				String path = "https://www.training-portal.example/cs/device/teacher_class.do";// 教师ID获取我的课程列表
				downloadData(path, target, 1, isTeacher);
			} else {
				String target = MyApp.getUserJsonDir()+"/ssuser_class.json";
				studyClass = parse.getStudyClass(target, 1);
				managerAdapter.setList(getActivity(), studyClass, isTeacher);
			}
		} else {
			layout01.setVisibility(View.GONE);
			line02.setVisibility(View.VISIBLE);
			line03.setVisibility(View.GONE);
			tv_mystudyclasses.setTextColor(getResources().getColor(
					R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			isTeacher = 0;
			if (netWorkUtil.isNetworkAvailable()) {
				String target = MyApp.getUserJsonDir()+"/user_class.json";
				String path = "https://www.training-portal.example/cs/device/user_class.do";// 学员ID获取我的课程列表
				// Own study classes use classType 1 like the teacher list but list mode 2, so the
				// adapter can tell the two lists apart although both parse the same way.
				downloadData(path, target, 1, 2);
			} else {
				String target = MyApp.getUserJsonDir()+"/user_class.json";
				studyClass = parse.getStudyClass(target, 1);
				managerAdapter.setList(getActivity(), studyClass, 2);
			}
		}
		return view;
	}

	public void findView() {
		layout01 = (RelativeLayout) view.findViewById(R.id.relativeLayout01);
		layout02 = (RelativeLayout) view.findViewById(R.id.relativeLayout02);
		layout03 = (RelativeLayout) view.findViewById(R.id.relativeLayout03);
		line01 = view.findViewById(R.id.line01);
		line02 = view.findViewById(R.id.line02);
		line03 = view.findViewById(R.id.line03);
		tv_allstudyclasses = (TextView) view
				.findViewById(R.id.tv_allstudyclasses);
		tv_mystudyclasses = (TextView) view.findViewById(R.id.tv_mystudyclasses);
		tv_studyclasseslist = (TextView) view
				.findViewById(R.id.tv_studyclasseslist);
		// All three tabs route to onClick, which switches on the view id.
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list);
		// The clicked position is used directly as an index into studyClass. This relies on the
		// adapter showing that list in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The id is turned into a string with + "", so ClassDetailActivity receives it as
				// a String extra, not a number.
				intent.putExtra("class_id", studyClass.get(arg2).getId() + "");
				intent.putExtra("name", studyClass.get(arg2).getClass_name());
				intent.putExtra("uuid", studyClass.get(arg2).getUuid());
				intent.setClass(getActivity(), ClassDetailActivity.class);
				startActivity(intent);

			}

		});

	}

	/**
	 * Downloads the list at path into the file target, then parses it with classType and passes it
	 * to the adapter with listMode. Example: the teacher tab calls it with the teacher_class URL,
	 * dir + "/ssuser_class.json", 1 and 1. The loading dialog shown here is dismissed in both
	 * callbacks.
	 */
	public void downloadData(String path, final String target,
			final int classType, final int listMode) {
		RequestParams parms = new RequestParams();
		parms.addBodyParameter("user_id", user_id);
		dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, path, target, parms,
				true, true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// The file is parsed only once the download has finished writing it, which
						// is why parsing happens in the callback and not after the call.
						studyClass = parse.getStudyClass(target, classType);
						managerAdapter.setList(getActivity(), studyClass,
								listMode);
						dialog_loading.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog_loading.dismiss();
						// On failure, the file kept from an earlier successful download is used if
						// there is one. If no file exists, the list on screen is left as it was.
						File file = new File(target);
						if (file.exists()) {
							studyClass = parse.getStudyClass(target, classType);
							managerAdapter.setList(getActivity(), studyClass,
									listMode);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		String path = null;
		String target = null;
		final RequestParams parms = new RequestParams();
		switch (v.getId()) {
		// Teacher tab: shows only its own underline, highlights its label and loads
		// ssuser_class.json with classType 1 and mode 1, the same as the teacher start in
		// onCreateView.
		case R.id.relativeLayout01:
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			isTeacher = 1;

			tv_studyclasseslist.setTextColor(getResources().getColor(
					R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_mystudyclasses.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				target = MyApp.getUserJsonDir()+"/ssuser_class.json";
				path = "https://www.training-portal.example/cs/device/teacher_class.do";// 老师ID获取开课列表
				downloadData(path, target, 1, isTeacher);
			} else {

				target = MyApp.getUserJsonDir()+"/ssuser_class.json";
				studyClass = parse.getStudyClass(target, 1);
				managerAdapter.setList(getActivity(), studyClass, isTeacher);

			}
			break;
		// Own study tab: loads user_class.json with classType 1 and mode 2. isTeacher is reset to
		// 0 so a later teacher-tab load is not confused with this one.
		case R.id.relativeLayout02:
			line02.setVisibility(View.VISIBLE);
			line01.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			isTeacher = 0;

			tv_mystudyclasses.setTextColor(getResources().getColor(R.color.blue));
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_studyclasseslist.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				target = MyApp.getUserJsonDir()+"/user_class.json";// 学员所参加的课程
				path = "https://www.training-portal.example/cs/device/user_class.do";// 获取学员个人课程列表
				downloadData(path, target, 1, 2);

			} else {

				target = MyApp.getUserJsonDir()+"/user_class.json";
				studyClass = parse.getStudyClass(target, 1);
				managerAdapter.setList(getActivity(), studyClass, 2);

			}
			break;
		// All-classes tab: the only one that parses with classType 2. It uses list mode 3 and the
		// separate cache file class.json.
		case R.id.relativeLayout03:
			line03.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
			isTeacher = 0;

			tv_allstudyclasses.setTextColor(getResources().getColor(R.color.blue));
			tv_mystudyclasses.setTextColor(Color.BLACK);
			tv_studyclasseslist.setTextColor(Color.BLACK);
			if (netWorkUtil.isNetworkAvailable()) {
				target = MyApp.getUserJsonDir()+"/class.json";
				path = "https://www.training-portal.example/cs/device/clazz.do";// 获取所有开课列表
				downloadData(path, target, 2, 3);
			} else {
				target = MyApp.getUserJsonDir()+"/class.json";
				studyClass = parse.getStudyClass(target, 2);
				managerAdapter.setList(getActivity(), studyClass, 3);

			}
			break;

		default:
			break;
		}
	}
}
