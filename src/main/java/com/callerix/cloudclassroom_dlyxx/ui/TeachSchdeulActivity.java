/*
 * Shows one class's teaching schedule as a horizontal strip of date tabs above a list of that
 * day's courses. With the network up, onCreate posts the class_id extra and saves the reply to
 * course.json in the user's JSON folder; offline, it reads the saved file straight away. Both
 * download outcomes end in showUI, which parses and sorts the days, builds the adapter and calls
 * initNav. initNav adds one tab per day, picks the tab for today, and makes each tab scroll the
 * strip and swap the list data. The adapter must exist before initNav runs, because initNav's last
 * step and every tab click call adapter.setData.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.ScheduleAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.MyCourseComparator;
import com.callerix.cloudclassroom_dlyxx.bean.TCourse;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener{
	private String jsonPath;
	private String class_id;
	private List<TCourse> mapCourse;
	private ArrayList<TextView> text_list; //方便重置
	private ScheduleAdapter adapter;
	private int width;
	private int height;
	private int index=0;
	private int item_width;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ListView mListView;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_teach_schdeul);
		jsonPath=MyApp.getUserJsonDir()+"/course.json";
		class_id=getIntent().getStringExtra("class_id");
		DisplayMetrics metrics = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metrics);   
		width = metrics.widthPixels;
		height=metrics.heightPixels;
		// One third of the screen width, rounded to the nearest pixel: 1080 px gives 360. It is
		// the scroll step, so each tab shift moves the strip by one tab.
		item_width=(int)(width /3.0+0.5); //item宽度为屏幕宽度1/3
		findView();
	}
	private void findView() {
		TextView tView=(TextView)findViewById(R.id.tv_title);
		ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText("教学日程");
		mHorizontalScrollView=(HorizontalScrollView)findViewById(R.id.hsv_view);
		mLinearLayout=(LinearLayout)findViewById(R.id.hsv_content);
		mListView=(ListView)findViewById(R.id.mList);
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			DownLoadJson();
		}else {
			// Offline, showUI reads whatever course.json was last saved, if any.
			showUI();
		}
	}
	@SuppressWarnings("deprecation")
	private void initNav(String today){
		text_list =new ArrayList<TextView>();
		for(int i=0;i<mapCourse.size();i++){
			final TextView textView=new TextView(this);
			text_list.add(textView);
			String course_date =mapCourse.get(i).getCourse_date();
			// With the yyyy年MM月dd日 pattern, the first five characters are the four-digit year and
			// 年, so only month and day remain.
			textView.setText(course_date.substring(5)); //去掉年份
			textView.setGravity(Gravity.CENTER);
			// The anonymous listener below can only capture an effectively final local, so the
			// loop index is copied here.
			final int j=i;
			// Each tab is a third of the screen wide, so three tabs are visible at once.
			mLinearLayout.addView(textView, (int)((width /3) +0.5), LayoutParams.MATCH_PARENT);
			textView.setTextAppearance(this, R.style.Variable);
			// Today's tab is found by string comparison, which follows date order only while
			// course dates use the same zero-padded pattern as today. The first tab wins if it is
			// on or after today, and the last if it is on or before today. A middle tab wins if it
			// is on or after today while the previous one is before it. Example: days 03月01日,
			// 03月05日, 03月09日 with today 03月04日 select the second tab.
			if(i==0){
				if(course_date.compareTo(today)>=0){
					textView.setTextAppearance(this, R.style.VariableCheck);
					index=i;
				}
			}else if(i==mapCourse.size()-1){
				if(course_date.compareTo(today)<=0){
					textView.setTextAppearance(this, R.style.VariableCheck);
					index=mapCourse.size()-1;
				}
			}else{
				String course_date_before =mapCourse.get(i-1).getCourse_date();
				if(course_date.compareTo(today)>=0 && course_date_before.compareTo(today)<0){
					textView.setTextAppearance(this, R.style.VariableCheck);
					index=i;
				}
			}
			textView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Scrolls so the clicked tab sits in the middle of the three visible slots.
					// For j=4 and item_width 360, the strip scrolls to 1080 px, putting tab 3 at
					// the left edge.
					mHorizontalScrollView.smoothScrollTo((j-1)*item_width, 0);
					// Every tab is reset first, so only the clicked one keeps the checked style.
					for(TextView tv : text_list){
						tv.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
					}
					textView.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					Animation alphaAnimation=AnimationUtils.loadAnimation(TeachSchdeulActivity.this, R.anim.alpha_up);
					mListView.startAnimation(alphaAnimation);
					adapter.setData(mapCourse.get(j).getmCoursesList());
				}
			});
		}
		// Posted so the scroll runs after the newly added tabs are laid out and give the scroll
		// view a content width.
		mHorizontalScrollView.post(new Runnable() { //选中今日
			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo((index-1)*item_width, 0);
				mHorizontalScrollView.scrollTo((index-1)*item_width, 0);
			}
		});
		// Replaces the first day's courses, which showUI loaded, with the selected day's courses.
		adapter.setData(mapCourse.get(index).getmCoursesList());
	}
	private void DownLoadJson() { 
		String url = "https://training.example/cs/device/clazz!schedule.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", class_id);
		// Both callbacks dismiss the loading dialog and call showUI, so after a failure the screen
		// shows whatever file is already stored at jsonPath.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url,jsonPath,params,
				true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						showUI();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						showUI();
					}
				});
	}
	private void showUI() {
		mapCourse=parse.getMapCourse(jsonPath);
		// A null or empty result leaves the screen without an adapter or tabs.
		if(mapCourse!=null && !mapCourse.isEmpty()){
			MyCourseComparator comparator=new MyCourseComparator();
			// initNav compares each day with the one before it, so its choice of today's tab
			// depends on the order this sort produces.
			Collections.sort(mapCourse,comparator );
			// Today is formatted with this pattern and then compared as a string against the
			// course dates in initNav.
			String datePattern = "yyyy年MM月dd日";
			SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
		    Date curDate = new Date(System.currentTimeMillis());
		    String today = dateFormat.format(curDate);
			adapter=new ScheduleAdapter(this,mapCourse.get(0).getmCoursesList());
			mListView.setAdapter(adapter);
			initNav(today);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back icon is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
		
	}
}
