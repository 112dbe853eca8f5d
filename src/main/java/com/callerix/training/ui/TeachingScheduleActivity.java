/*
 * Shows a teaching schedule: a horizontal strip of course dates above a list of the selected
 * date's courses. The data comes from a local course.json file. Online, DownloadJson fetches it in
 * the background and loaddata reparses it when the result is 1; offline, loaddata parses the
 * existing file directly. loaddata sorts the day entries, formats today as yyyy年MM月dd日, and
 * initNav compares that string against each course date to choose the day that is highlighted and
 * listed first. Returning from the sign-in scan with result code 1 triggers the same reload.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.ScheduleAdapter;
import com.callerix.training.bean.MyCourseComparator;
import com.callerix.training.bean.TCourse;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// 教学安排
@SuppressLint("SimpleDateFormat")
public class TeachingScheduleActivity extends BaseActivity implements View.OnClickListener {
    private String jsonPath;
    private List<TCourse> mapCourse;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private int width; // 宽度控制
    private int item_width;// item宽度
    private ArrayList<TextView> text_list;
    private ListView mListView;
    private ScheduleAdapter adapter;
    /**
     * Holds the position of the highlighted date; initNav chooses it, and it drives the initial
     * scroll and the list contents.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_activity_teaching_schedule);
        jsonPath = MyApp.ta_getJsonDir() + "/course.json";
        // 获取手机屏幕的宽度及设置item的宽度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        // Adding 0.5 before the cast rounds to the nearest pixel; a 1080 px screen gives 360 px,
        // so three items fill the strip.
        item_width = (int) ((width / 3.0) + 0.5);// 最多显示三个item
        findView();
    }

    private void findView() {
        TextView tView = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.sign_in);
        tv_right.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        tView.setText(name);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
        mListView = (ListView) findViewById(R.id.mList);
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            new DownloadJson().execute();
        } else {
            loaddata();
            UIs.showToast(activity, getResources().getString(R.string.network_not_available));
        }

    }

    /**
     * 初始化日期导航，根据当前日期选中对应的item
     */
    private void initNav(String currentDate) {

        // The strip and text_list are rebuilt from scratch, so calling this again after a reload
        // does not duplicate the date items.
        text_list = new ArrayList<TextView>();
        mLinearLayout.removeAllViews();
        this.index = 0;
        for (int i = 0; i < mapCourse.size(); i++) {
            TextView view = new TextView(this);
            text_list.add(view);
            String course_date = mapCourse.get(i).getCourse_date();
            // Drops the first five characters of the date string, leaving the shorter text shown
            // in the strip.
            view.setText(course_date.substring(5)); // 显示到日
            view.setGravity(Gravity.CENTER);
            final int position = i;
            // width / 3 is integer division, so the added .5 is dropped by the cast and the cell
            // width is truncated.
            mLinearLayout.addView(view, (int) ((width / 3) + .5), LinearLayout.LayoutParams.MATCH_PARENT);
            view.setTextAppearance(this, R.style.Variable);
            // 获取需要显示的位置 index
            if (i == 0) {
                if (course_date.compareTo(currentDate) >= 0) { // 第一个课程日期>=当前日期
                    view.setTextAppearance(this, R.style.VariableCheck);
                    this.index = i;
                }
            } else if (i == mapCourse.size() - 1) {
                if (course_date.compareTo(currentDate) <= 0) { // 最后一个课程日期<=当前日期
                    view.setTextAppearance(this, R.style.VariableCheck);
                    this.index = mapCourse.size() - 1;
                }
            } else {
                String course_date_before = mapCourse.get(i - 1).getCourse_date();
                if (course_date.compareTo(currentDate) >= 0 && course_date_before.compareTo(currentDate) < 0) {
                    view.setTextAppearance(this, R.style.VariableCheck);
                    this.index = i;
                }

            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll offset puts the tapped item second from the left; with 360 px
                    // items, position 3 scrolls to 720.
                    mHorizontalScrollView.smoothScrollTo((position - 1) * item_width, 0);
                    // 选中确定时
                    for (TextView tv : text_list) {
                        tv.setTextAppearance(TeachingScheduleActivity.this, R.style.Variable);
                    }
                    view.setTextAppearance(TeachingScheduleActivity.this, R.style.VariableCheck);
                    // 添加动画
                    Animation alphaAnimation = AnimationUtils.loadAnimation(TeachingScheduleActivity.this, R.anim.ta_alpha_up);
                    mListView.startAnimation(alphaAnimation);
                    adapter.setlist(mapCourse.get(position).getmCoursesList());
                }
            });
        }
        // post defers the scroll until after layout, when the strip has real widths. For index 0
        // the offset is negative, and the scroll view clamps it to the left edge.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.smoothScrollTo((index - 1) * item_width, 0);
                mHorizontalScrollView.scrollTo((index - 1) * item_width, 0);
            }
        });
        // This replaces the first day's courses set in loaddata with the courses of the chosen
        // date.
        adapter.setlist(mapCourse.get(index).getmCoursesList());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_right:
                Intent intent = new Intent(this, CaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.course_sign_in));
                intent.putExtra("bun", bundle);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 combined with result code 1 reloads the schedule; any other result
        // leaves the screen as it is.
        if (requestCode == 0 && resultCode == 1) {
            if (netWorkUtil.isNetworkAvailable()) {
                dialog_loading.show();
                new DownloadJson().execute();
            } else {
                loaddata();
                UIs.showToast(activity, getResources().getString(R.string.network_not_available));
            }
        }
    }

    public void loaddata() {
        // 获取来的数据
        mapCourse = parse.getMapCourse(jsonPath);
        // A null or empty result leaves the strip and the list untouched, and no adapter is
        // created.
        if (mapCourse != null && mapCourse.size() > 0) {

            // mapCourse排序
            MyCourseComparator myCourseComparator = new MyCourseComparator();
            Collections.sort(mapCourse, myCourseComparator);
            // 获得当前年月日
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            Date curDate = new Date(System.currentTimeMillis());
            String currentDate = formatter.format(curDate);

            adapter = new ScheduleAdapter(this, mapCourse.get(0).getmCoursesList());
            mListView.setAdapter(adapter);
            initNav(currentDate);
        }
    }

    // 用来下载上课计划json文件
    class DownloadJson extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    // The class and user ids are turned into strings by concatenating them with an
                    // empty string.
                    result = netWorkUtil.downloadCourse("" + MyApp.login.getClass_id(), "" + MyApp.login.getUser_id());
                }
            } catch (Exception e) {
                // Any exception is turned into -1, so onPostExecute shows the update-error toast
                // instead of crashing.
                result = -1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dialog_loading.dismiss();
            // A result of 1 reloads the data, 0 means the network was gone when the task ran, and
            // -1 means the download threw; any other value only dismisses the dialog.
            switch (result) {
                case -1:
                    UIs.showToast(activity, "更新异常!");
                    break;
                case 1:
                    loaddata();
                    break;
                case 0:
                    UIs.showToast(activity, getResources().getString(R.string.network_not_available));
                    break;
            }
        }
    }

}
