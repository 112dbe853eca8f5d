/*
 * Shows the courses for one filter chosen by the intent's key and value, and opens a course's
 * detail screen when a row is tapped. onCreate builds the per-filter cache path. With a network it
 * starts downLoadCourseData, which POSTs to the server and saves the reply into that path; without
 * one it parses the file as it already stands. Both download callbacks reparse the same file and
 * hand the result to the adapter, so a failed request still shows whatever the file last held. The
 * courseList field is replaced on every parse, and it is the list the click handler indexes, so it
 * must match what the adapter shows.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the courses matching one filter (key plus value from the intent). Each key and value has
 * its own JSON cache file. Offline, the list comes from whatever that file last held.
 */
public class CourseNavigationActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ListView listView;
    private ImageView iv_back;

    /**
     * Replaced rather than mutated by each parse, always together with setList, so row positions
     * in the adapter and indexes into this list stay aligned.
     */
    private List<Course> courseList = new ArrayList<Course>();
    private CourseListAdapter courseListAdapter;
    private String courseJson;
    private String url;
    private String key;
    private String value;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_navigation);

        listView = (ListView) findViewById(R.id.listView2);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);

        user_id = getIntent().getStringExtra("user_id");
        key = getIntent().getStringExtra("key");
        value = getIntent().getStringExtra("value");

        courseListAdapter = new CourseListAdapter(context, courseList, 10);

        // The cache path is built from key and value. The download in downLoadCourseData writes to
        // this same file.
        courseJson = MyApp.getUserJsonDir() + "/" + key + "_" + value + "_reuire_mcourse.json";

        // Online, the loading dialog is shown here and again inside downLoadCourseData; whichever
        // download callback runs dismisses it.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            downLoadCourseData(user_id, key, value);
        } else {
            UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
            // Offline, the list is whatever the cache file last held for this key and value; how a
            // missing file parses is left to parse.getCourseList.
            courseList = parse.getCourseList(courseJson);
            courseListAdapter.setList(courseList);
        }
        listView.setAdapter(courseListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Intent intent = new Intent(CourseNavigationActivity.this, CourseDetailActivity.class);
                // arg2 is the tapped row position, used directly as an index into courseList, so
                // the id comes from the list last given to the adapter.
                intent.putExtra("course_id", courseList.get(arg2).getId());
                CourseNavigationActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Builds the POST body from user_id plus exactly one filter field, picks the endpoint by key,
     * and downloads the reply straight into courseJson, so the network and offline paths read the
     * same file.
     */
    public void downLoadCourseData(String user_id, String key, String value) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // key selects the filter: 1 = type, 2 = year, 3 = channel
        if (key.equals("1")) {
            params.addBodyParameter("type", value);
            url = "https://www.training.example/cs/device/course!type.do";
        } else if (key.equals("2")) {
            params.addBodyParameter("year", value);
            url = "https://www.training.example/cs/device/course!year.do";
        } else if (key.equals("3")) {
            params.addBodyParameter("channel_id", value);
            url = "https://www.training.example/cs/device/channel!course.do";
        }
        dialog_loading.show();
        // The two boolean flags are passed unchanged to the xUtils download call; the reply body
        // ends up at courseJson rather than in memory.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, courseJson, params, false, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // The response object is not read; the saved file is parsed instead, so one parser
                // serves both online and offline display.
                courseList = parse.getCourseList(courseJson);

                courseListAdapter.setList(courseList);
                dialog_loading.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                // A failed request still refreshes the list from the cache file, so the screen
                // falls back to the last saved data for this filter.
                courseList = parse.getCourseList(courseJson);
                courseListAdapter.setList(courseList);
            }
        });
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
