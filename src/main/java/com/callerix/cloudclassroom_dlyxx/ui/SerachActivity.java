/*
 * Course search screen: a SearchView submits keyword searches, and a full-screen popup under the
 * title offers six year buttons, required and elective course buttons and two channel lists as
 * filters. Each filter goes through getData, and each search through downLoadCourseData, which
 * POSTs to the server, saves the reply as a JSON file in the user's JSON directory named from the
 * key and value, then parses it into courseList for the list adapter. When offline, getData reads
 * the same file left by an earlier download. Opening the popup refreshes the channel lists:
 * downLoadData("1") fetches the first list and, on success, chains to "2", and getFileJson fills
 * both lists from cached files otherwise. Keys are "1" for course type, "2" for year, "3" for
 * channel and "4" for keyword.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.PopupWindowAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Channel1;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.view.MyListView;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerachActivity extends BaseActivity implements View.OnClickListener {
    boolean flag = true;
    PopupWindow popupwindow = null;
    private View title, view;
    private TextView tv_cancel, electiveCourse, tv_coursenavigation, requiredCourse, year01, year02, year03, year04, year05, year06;
    /**
     * courseJson holds the path of the last course file and is read later by the download
     * callbacks.
     */
    private String url, channelJson, courseJson, date;
    private SearchView searchView;
    private MyListView subjectList, jobList;
    private ArrayList<Channel1> channelList;
    private List<Course> courseList;
    private PopupWindowAdapter adapter, adapter2;
    private CourseListAdapter courseListAdapter;
    private SimpleDateFormat sdf;
    private LinearLayout layout;
    private int year;
    private ListView listView;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        // 默认收回键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager) SerachActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        findView();
        // findPopView needs tv_coursenavigation from findView and creates the year views filled in
        // below, so this order has to stay.
        findPopView();
        sdf = new SimpleDateFormat("yyyy");
        date = sdf.format(new Date());
        // The six buttons count down from the current year: a parsed value of N gives the labels
        // N, N-1 … N-5.
        year = Integer.parseInt(date);
        year01.setText(year + "");
        year02.setText(year - 1 + "");
        year03.setText(year - 2 + "");
        year04.setText(year - 3 + "");
        year05.setText(year - 4 + "");
        year06.setText(year - 5 + "");
        adapter = new PopupWindowAdapter(SerachActivity.this);
        adapter2 = new PopupWindowAdapter(SerachActivity.this);
        subjectList.setAdapter(adapter);
        // setList replaces the adapter's data after each load, so the list view never needs a new
        // adapter.
        courseListAdapter = new CourseListAdapter(context, courseList, 10);
        listView.setAdapter(courseListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 跳转到课程详情界面
                Intent intent = new Intent(SerachActivity.this.ctx, CourseDetailActivity.class);
                // arg2 indexes courseList, which lines up with the rows because every load hands
                // that same list to setList.
                intent.putExtra("course_id", courseList.get(arg2).getId());
                SerachActivity.this.ctx.startActivity(intent);
            }
        });

        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Both channel lists filter with key "3" and the id of the tapped item.
                Channel1 item = (Channel1) adapter.getItem(arg2);
                getData(user_id, "3", item.getId() + "", null);
            }
        });
        jobList.setAdapter(adapter2);
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Channel1 item = (Channel1) adapter2.getItem(arg2);
                getData(user_id, "3", item.getId() + "", null);
            }
        });
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit sends nothing and only clears the filter, and a submit while
                // offline sends nothing either.
                if (TextUtils.isEmpty(query)) {
                    listView.clearTextFilter();
                } else {
                    if (netWorkUtil.isNetworkAvailable()) {
                        // 提交
                        downLoadCourseData(user_id, "4", query);
                    }
                }
                // Jumps back to the top of the list and hides the keyboard whatever the branch.
                listView.setSelection(0);
                // 当按下搜索键时收回键盘
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                imm.hideSoftInputFromWindow(
                        tv_coursenavigation.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves typing to the SearchView's default handling; a request is
                // only sent on submit.
                return false;
            }
        });

    }

    /**
     * 获取控件
     */
    public void findView() {
        title = findViewById(R.id.title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_coursenavigation = (TextView) findViewById(R.id.tv_coursenavigation);
        listView = (ListView) findViewById(R.id.listView2);// ListView初始
        searchView = (SearchView) findViewById(R.id.search);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    public void findPopView() {
        view = LayoutInflater.from(this).inflate(
                R.layout.activity_popup_window, null);
        year01 = (TextView) view.findViewById(R.id.year01);
        year02 = (TextView) view.findViewById(R.id.year02);
        year03 = (TextView) view.findViewById(R.id.year03);
        year04 = (TextView) view.findViewById(R.id.year04);
        year05 = (TextView) view.findViewById(R.id.year05);
        year06 = (TextView) view.findViewById(R.id.year06);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        requiredCourse = (TextView) view
                .findViewById(R.id.requiredCourse);
        electiveCourse = (TextView) view
                .findViewById(R.id.electiveCourse);
        subjectList = (MyListView) view.findViewById(R.id.subjectlist);
        jobList = (MyListView) view.findViewById(R.id.joblist);
        year01.setOnClickListener(this);
        year02.setOnClickListener(this);
        year03.setOnClickListener(this);
        year04.setOnClickListener(this);
        year05.setOnClickListener(this);
        year06.setOnClickListener(this);
        requiredCourse.setOnClickListener(this);
        electiveCourse.setOnClickListener(this);
        tv_coursenavigation.setOnClickListener(this);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        // The popup fills the screen below the title and is made focusable next, so it takes key
        // input while shown.
        popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);// 全屏
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());// 如果不设置，无法用back键取消点击外部让PopupWindow消失的问题
        popupwindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch that reaches the content view closes the popup and resets the label;
                // returning false leaves the event unconsumed.
                popupwindow.setFocusable(false);
                popupwindow.dismiss();
                tv_coursenavigation.setTextColor(Color.WHITE);
                return false;
            }
        });

        // 当点击界面外的窗口关闭悬浮窗后，让课程导航的字体颜色由灰色还原为白色
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tv_coursenavigation.setTextColor(Color.WHITE);
            }
        });
    }

    // 控制器
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // With the popup open, cancel only closes it; a second tap leaves the screen.
                if (popupwindow.isShowing()) {
                    tv_coursenavigation.setTextColor(Color.WHITE);
                    popupwindow.dismiss();
                } else {
                    searchView.setFocusable(false);
                    SerachActivity.this.finish();
                }
                break;
            case R.id.tv_coursenavigation:
                // 学习导航
                if (netWorkUtil.isNetworkAvailable()) {
                    // Online, the channel lists are refreshed from the server and cached; offline,
                    // the cached files fill them. The popup opens at once with what the lists hold
                    // and updates when a download ends.
                    downLoadData("1");
                } else {
                    getFileJson();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupwindow.setAnimationStyle(R.style.AnimationFade);
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    if (tv_coursenavigation.getTextColors().equals(
                            Color.GRAY)) {
                        tv_coursenavigation.setTextColor(Color.WHITE);
                    }

                } else {
                    // Gray marks the navigation label while the popup is open; each way of closing
                    // it sets the label back to white.
                    popupwindow.showAsDropDown(title);
                    tv_coursenavigation.setTextColor(Color.GRAY);
                }
                break;
            case R.id.year01:
                getData(user_id, "2", year01.getText() + "", year01);
                break;
            case R.id.year02:
                getData(user_id, "2", year02.getText() + "", year02);
                break;
            case R.id.year03:
                getData(user_id, "2", year03.getText() + "", year03);
                break;
            case R.id.year04:
                getData(user_id, "2", year04.getText() + "", year04);
                break;
            case R.id.year05:
                getData(user_id, "2", year05.getText() + "", year05);
                break;
            case R.id.year06:
                getData(user_id, "2", year06.getText() + "", year06);
                break;
            case R.id.requiredCourse:
                // 必修课
                getData(user_id, "1", "0", requiredCourse);
                break;
            case R.id.electiveCourse:
                // 选修课
                getData(user_id, "1", "1", electiveCourse);
                break;
            default:
                break;
        }
        // Any click clears the search text without submitting it.
        searchView.setQuery("", false);
    }

    // 获取二级菜单的json文件数据
    public void getFileJson() {
        // These file names match the ones downLoadData writes, so cached channel lists can be
        // reused here.
        String channel_1Json = MyApp.getUserJsonDir() + "/1_channel.json";
        File file = new File(channel_1Json);
        String channel_2Json = MyApp.getUserJsonDir() + "/2_channel.json";
        File file2 = new File(channel_2Json);
        // A missing file leaves that adapter's current list in place.
        if (file.exists()) {
            channelList = parse.getChannelList(channel_1Json);
            adapter.setList(SerachActivity.this, channelList);
        }
        if (file2.exists()) {
            channelList = parse.getChannelList(channel_2Json);
            adapter2.setList(SerachActivity.this, channelList);
        }
    }

    /**
     * year is the tapped button, or null for channel items; after either path the popup closes and
     * the label turns white.
     */
    public void getData(String user_id, String key, String value, TextView year) {
        // courseJson保存路径
        if (netWorkUtil.isNetworkAvailable()) {
            downLoadCourseData(user_id, key, value);
        } else {
            // Offline, the cached file for this key and value is read, e.g. key "1" with value "1"
            // reads "<dir>/1_1_reuire_mcourse.json".
            courseJson = MyApp.getUserJsonDir() + "/" + key + "_" + value + "_reuire_mcourse.json";// json文件地址
            courseList = parse.getCourseList(courseJson);
            courseListAdapter.setList(courseList);
            UIs.showToast(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
        }
        tv_coursenavigation.setTextColor(Color.WHITE);
        if (year != null) {
            year.setInputType(InputType.TYPE_NULL);
        }
        popupwindow.dismiss();
    }

    // 加载课程数据
    public void downLoadCourseData(String user_id, String key, String value) {
        // For example, key "2" with a year N gives "<dir>/2_N_reuire_mcourse.json"; for key "4"
        // the raw search text becomes part of the name, which the next check guards.
        courseJson = MyApp.getUserJsonDir() + "/" + key + "_" + value + "_reuire_mcourse.json";// json文件地址
        // A value that resolves to a path outside the JSON directory ends the call here, before
        // the loading dialog and with no message.
        if (!isInsideDir(new File(MyApp.getUserJsonDir()), new File(courseJson))) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // Each key selects both the endpoint and the name of the single body parameter that
        // carries value.
        if (key.equals("1")) {
            params.addBodyParameter("type", value);
            url = "https://www.classroom-host.example/cs/device/course!type.do";
        } else if (key.equals("2")) {
            params.addBodyParameter("year", value);
            url = "https://www.classroom-host.example/cs/device/course!year.do";
        } else if (key.equals("3")) {
            params.addBodyParameter("channel_id", value);
            url = "https://www.classroom-host.example/cs/device/channel!course.do";
        } else if (key.equals("4")) {
            params.addBodyParameter("keyword", value);
            url = "https://www.classroom-host.example/cs/device/search.do";
        }

        // The dialog is shown before the request, and both callbacks dismiss it.
        dialog_loading.show();
        // The reply is saved at courseJson, the same path that the offline branch of getData
        // reads.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, courseJson, params, false, false, new RequestCallBack<File>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure, the result of an earlier download for the same key and
                        // value is shown if that file exists.
                        courseList = parse.getCourseList(courseJson);
                        courseListAdapter.setList(courseList);
                        dialog_loading.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        courseList = parse.getCourseList(courseJson);
                        courseListAdapter.setList(courseList);
                        dialog_loading.dismiss();
                    }
                });
    }

    private boolean isInsideDir(File base, File file) {
        try {
            // Canonical paths resolve ".." and links before comparing, so "<dir>/../x.json" is not
            // counted as inside.
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling from matching: with base "/a/json", the file
            // "/a/jsonx/f.json" passes a plain prefix test but fails against "/a/json/".
            return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so no request is made.
            return false;
        }
    }

    // 课程导航
    public void downLoadData(final String channel_type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("channel_type", channel_type);
        // "1" writes 1_channel.json and any other type writes 2_channel.json, the names
        // getFileJson reads.
        if (channel_type.equals("1")) {
            channelJson = MyApp.getUserJsonDir() + "/1_channel.json";
        } else {
            channelJson = MyApp.getUserJsonDir() + "/2_channel.json";
        }
        // The channel reply is saved at channelJson and parsed from there on success.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.classroom-host.example/cs/device/channel.do", channelJson, params, false, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure, both lists are reloaded from the cached files, and the
                        // chained request for type "2" is not started.
                        getFileJson();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // channelJson is a field that each call overwrites, so this read gets the
                        // file just downloaded only because the second request starts after the
                        // first one finishes.
                        channelList = parse.getChannelList(channelJson);
                        if (channel_type.equals("1")) {
                            adapter.setList(SerachActivity.this, channelList);
                            // The second channel list is only fetched after the first has arrived
                            // and been shown.
                            downLoadData("2");
                        } else {
                            adapter2.setList(SerachActivity.this, channelList);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back collapses the search field and then closes the screen, in place of the default
        // handling.
        searchView.setFocusable(false);
        searchView.setIconified(true);
        SerachActivity.this.finish();
    }
}
