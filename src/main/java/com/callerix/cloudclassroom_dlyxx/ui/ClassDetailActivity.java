/*
 * Shows one class: a grid of shortcut icons sits as a header above a list of the class's courses,
 * with a notice button that carries a count badge. onCreate reads the class id, uuid and type from
 * the launching intent and builds the views in findView. When online it downloads the course JSON
 * by POST to a per-uuid file; when offline it parses the file already there. Either way, parse
 * loads the file into dbHelper and the list is read back from dbHelper. Grid taps open other
 * screens by position, and onStart refreshes the badge each time the screen becomes visible.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.view.BadgeView;
import com.callerix.cloudclassroom_dlyxx.view.MyGridView;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private String class_id;
	private TextView tv_title;
	private MyGridView gridview;
	private ListView list;
	private CourseListAdapter adapter;
	private View gridHeader;
	private List<Course> courseList = new ArrayList<Course>();
	/**
	 * The same value filters the dbHelper course query and is handed to CourseListAdapter, so the
	 * two stay in agreement.
	 */
	private int courseType = 9;
	private FrameLayout fl_notice;
	private BadgeView badgeView;
	private String target;
	private String relation_id;
	private int type;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		class_id = getIntent().getStringExtra("class_id");
		relation_id = getIntent().getStringExtra("uuid");
		type = getIntent().getIntExtra("type", 0);
		// Must run before either loading branch, because both call adapter.setList and the adapter
		// is created inside findView.
		findView();
		if (netWorkUtil.isNetworkAvailable()) {
			getClassJson();
		} else {
			// Uses the same path that getClassJson downloads to, so offline the screen shows
			// whatever was last saved for this uuid.
			target = MyApp.getUserJsonDir() + "/" + relation_id + "_class_course.json";
			parse.getClassCourseList(target, dbHelper);
			// class_id must be a decimal integer string; a null or non-numeric extra makes
			// parseInt throw NumberFormatException.
			courseList = dbHelper.getCourseList(courseType, Integer.parseInt(class_id));
			adapter.setList(courseList);
		}
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void getClassJson() {
		dialog_loading.show();
		// The path depends only on the uuid extra, e.g. uuid "abc" gives <json
		// dir>/abc_class_course.json; the callbacks below read this field.
		target = MyApp.getUserJsonDir() + "/" + relation_id + "_class_course.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("class_id", class_id);
		// The response body is written to target first; the callbacks then work from that file
		// rather than from the response in memory.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.classroom.example/cs/device/clazz!course.do", target, params, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				// The list is rebuilt from the database after parsing, so it shows what dbHelper
				// holds for this course type and class, not the raw file.
				parse.getClassCourseList(target, dbHelper);
				courseList = dbHelper.getCourseList(courseType, Integer.parseInt(class_id));
				adapter.setList(courseList);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				File file = new File(target);
				// A failed request falls back to an earlier saved file only if one exists;
				// otherwise the list keeps its current contents, which are empty on first load.
				if (file.exists()) {
					parse.getClassCourseList(target, dbHelper);
					courseList = dbHelper.getCourseList(courseType, Integer.parseInt(class_id));
					adapter.setList(courseList);
				}
			}

		});
	}

	public void findView() {
		// Inflated without a parent because it is attached later through list.addHeaderView, which
		// shifts every course row down by one position.
		gridHeader = LayoutInflater.from(this).inflate(R.layout.gridview, null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		fl_notice = (FrameLayout) findViewById(R.id.fl_notice);
		// 提醒小红点
		badgeView = (BadgeView) findViewById(R.id.badgeView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));
		gridview = (MyGridView) gridHeader.findViewById(R.id.gridview);
		iv_back.setOnClickListener(this);
		fl_notice.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		int resourceID[] = { R.drawable.btn_class1, R.drawable.btn_class2, R.drawable.btn_class3, R.drawable.btn_class4, R.drawable.btn_class7, R.drawable.btn_class6,
				R.drawable.btn_study };
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// With type 1 all seven icons are shown; any other type drops the last one (btn_study), so
		// grid position 6 cannot be tapped.
		for (int i = 0; i < (type == 1 ? resourceID.length : resourceID.length - 1); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", resourceID[i]);
			lstImageItem.add(map);
		}

		// Binds each map's "ItemImage" drawable id to the ImageView R.id.ItemImage in every grid
		// cell.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grideview_item, new String[] { "ItemImage" }, new int[] { R.id.ItemImage });

		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());

		list.addHeaderView(gridHeader);
		adapter = new CourseListAdapter(ctx, courseList, courseType);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(ctx, CourseDetailActivity.class);
				// Subtracts one for the grid header at position 0, e.g. tapping the first course
				// row gives position 1, which is courseList index 0.
				intent.putExtra("course_id", courseList.get(arg2 - 1).getId());
				ctx.startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.fl_notice:
			Intent intent = new Intent();
			// Forwards the uuid extra under the key relation_id, together with the class id and a
			// fabu flag set to true.
			intent.putExtra("relation_id", getIntent().getStringExtra("uuid"));
			intent.putExtra("fabu", true);
			intent.putExtra("class_id", class_id);
			intent.setClass(ClassDetailActivity.this, NotificationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
			setTitle((String) item.get("ItemText"));
			Intent intent = new Intent();
			// Positions follow the resourceID order in findView: 0 to 3 are btn_class1 to
			// btn_class4, 4 is btn_class7, 5 is btn_class6 and 6 is btn_study.
			switch (arg2) {
			case 6:
				// 学习情况
				Bundle situationBundle = new Bundle();
				situationBundle.putInt("group_id", Integer.parseInt(class_id));
				situationBundle.putString("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				situationBundle.putString("name", "移动学习情况");
				intent.putExtra("bun", situationBundle);
				intent.setClass(ClassDetailActivity.this, LearningSituationActivity.class);
				startActivity(intent);
				break;

			case 0:// 同学名单
				Bundle classmateBundle = new Bundle();
				classmateBundle.putInt("group_id", Integer.parseInt(class_id));
				classmateBundle.putString("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				classmateBundle.putString("name", "同学名单");
				intent.putExtra("bun", classmateBundle);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 1:// 班级相册
				intent.putExtra("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级相册");
				intent.setClass(ClassDetailActivity.this, PhotoActivity.class);
				startActivity(intent);
				break;
			case 2:// 班级交流
				intent.putExtra("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级交流");
				intent.putExtra("realname", ClassDetailActivity.this.getIntent().getStringExtra("realname"));
				intent.setClass(ClassDetailActivity.this, ClassChatActivity.class);
				startActivity(intent);
				break;

			case 3: // 教研资源
				Bundle resourceBundle = new Bundle();
				resourceBundle.putString("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				intent.putExtra("bun", resourceBundle);

				intent.setClass(ClassDetailActivity.this, TeachResActivity.class);
				startActivity(intent);
				break;

			// Opens the same screen as case 0, which tells the two apart only by the name string
			// in the bundle.
			case 4:// 教师名单
				Bundle teacherBundle = new Bundle();
				teacherBundle.putInt("group_id", Integer.parseInt(class_id));
				teacherBundle.putString("uuid", ClassDetailActivity.this.getIntent().getStringExtra("uuid"));
				teacherBundle.putString("name", "教师名单");
				intent.putExtra("bun", teacherBundle);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 5:
				// Unlike the other cases, this one passes class_id directly as a string extra, not
				// as an int group_id inside the "bun" bundle.
				intent = new Intent(ClassDetailActivity.this, TeachSchdeulActivity.class);
				intent.putExtra("class_id", class_id);
				ClassDetailActivity.this.startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart, not onCreate, so the count is read again on returning from
		// NotificationActivity; a count of zero or less hides the badge.
		int noticeListSize = dbHelper.getIntNewNotice(getIntent().getStringExtra("uuid"));
		if (noticeListSize > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText("" + noticeListSize);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}
}
