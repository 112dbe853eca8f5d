/*
 * Shows the members of a class group and lets the user open one student's course list. onCreate
 * reads the group id, uuid and title from the "bun" bundle and builds a cache file path for that
 * uuid. If the network is available it downloads the member list into that file; otherwise it goes
 * straight to shouUI. Whether the download succeeds or fails, shouUI parses the cached file and
 * gives the result to the adapter. Tapping a row starts StudentCourseListActivity for that
 * student.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.LearningUserAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;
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

public class LearningSituationActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private ArrayList<GroupUser> userList = new ArrayList<GroupUser>();
    private LearningUserAdapter adapter;
    private TextView mTitle;
    private ListView mListView;
    private int group_id;
    private String jsonPath;
    private String uu_id;
    private String class_id;
    private String name;
    private String stuName;
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_situation);
        // The starting intent must carry a bundle under "bun". getBundleExtra returns null when it
        // is absent, so these reads would throw.
        group_id = getIntent().getBundleExtra("bun").getInt("group_id");
        uu_id = getIntent().getBundleExtra("bun").getString("uuid");
        name = getIntent().getBundleExtra("bun").getString("name");
        findView();
        mTitle.setText(name);
        // For example, uuid "u1" gives "<user json dir>/u1_user.json", so each uuid has its own
        // cached member list.
        jsonPath = MyApp.getUserJsonDir() + "/" + uu_id + "_user.json";
        // The helper is fetched here, before the availability check below uses it.
        netWorkUtil = NetWorkUtil.getInstance(this);
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            DownLoadJson(group_id + "");
        } else {
            // When offline, shows whatever an earlier download left in the cache file.
            shouUI();
        }

    }

    private void DownLoadJson(String group_id) {

        RequestParams params = new RequestParams();

        String url = "https://www.training.example/cs/device/clazz!user.do";
        // The group id is sent under the name class_id.
        params.addBodyParameter("class_id", group_id);
        // Writes the response body to jsonPath, which shouUI reads afterwards.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, jsonPath, params, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog_loading.dismiss();
                shouUI();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog_loading.dismiss();
                // Still shows the list, built from whatever the cache file holds.
                shouUI();
                UIs.showToast(LearningSituationActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);


            }
        });
    }

    private void shouUI() {
        // Replaces userList with the parsed list, so the click handler indexes the same list the
        // adapter shows.
        userList = parse.getGroupUser(jsonPath);
        adapter.setData(userList);
        // The listener reads userList when a row is tapped, so it always uses the latest parsed
        // list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ctx, StudentCourseListActivity.class);
                intent.putExtra("student_id", userList.get(i).getUser_id());
                // The int group_id is passed under the extra name class_id.
                intent.putExtra("class_id", group_id);
                intent.putExtra("uu_id", uu_id);
                intent.putExtra("title", name);
                ctx.startActivity(intent);

            }
        });

    }


    private void findView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        mListView = (ListView) findViewById(R.id.mList);
        // The adapter starts with the empty list; shouUI supplies the data later.
        adapter = new LearningUserAdapter(this, userList);
        mListView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list; any other text narrows it through the adapter's
        // filter.
        if (TextUtils.isEmpty(newText)) {
            adapter.setData(userList);
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

}
