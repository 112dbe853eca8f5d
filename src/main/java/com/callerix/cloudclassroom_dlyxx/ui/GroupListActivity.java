/*
 * Shows the member roster of a group or class and filters it live from a search box. onCreate
 * takes the group id, uuid and title from the "bun" bundle and builds a per-uuid cache path. It
 * then either downloads the roster into that file or, offline, shows the file as it stands. Both
 * download callbacks call shouUI, which parses the file into userList and gives it to the adapter,
 * so a failed request falls back to the cached roster. Typing narrows the adapter through its
 * filter, and clearing the text restores userList.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.UserAdapter;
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

public class GroupListActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private ListView mListView;
    private UserAdapter adapter;
    private ArrayList<GroupUser> userList = new ArrayList<GroupUser>();
    private SearchView searchView;
    private TextView mTitle;
    private String name;
    private int group_id;
    private String uu_id;
    private String jsonPath;
    private String stuName;
    private String class_id;
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        group_id = this.getIntent().getBundleExtra("bun").getInt("group_id");
        uu_id = this.getIntent().getBundleExtra("bun").getString("uuid");
        name = this.getIntent().getBundleExtra("bun").getString("name");
        // findView must run before any load starts, since shouUI uses the adapter it creates.
        findView();
        mTitle.setText(name);
        // One cache file per uuid, e.g. uuid "abc" gives abc_user.json in the user's JSON dir;
        // every roster kind requested for that uuid writes to the same file.
        jsonPath = MyApp.getUserJsonDir() + "/" + uu_id + "_user.json";
        // netWorkUtil is reassigned from NetWorkUtil.getInstance before its first use on this
        // screen.
        netWorkUtil = NetWorkUtil.getInstance(this);
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            // The int id becomes a string for the request body, e.g. 12 becomes "12".
            DownLoadJson(group_id + "");
        } else {
            shouUI();
        }

    }

    private void DownLoadJson(String group_id) {
        String url = "https://www.training.example/cs/device/group!user.do";
        RequestParams params = new RequestParams();
        // the list title decides which roster is requested
        if (name.equals("同学名单")) {
            url = "https://www.training.example/cs/device/clazz!user.do";
            // For the two fixed titles the same id is sent as class_id; for any other title it is
            // sent as group_id.
            params.addBodyParameter("class_id", group_id);
        } else if (name.equals("教师名单")) {
            url = "https://www.training.example/cs/device/clazz!teacher.do";
            params.addBodyParameter("class_id", group_id);
        } else {
            params.addBodyParameter("group_id", group_id);
        }
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, jsonPath, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog_loading.dismiss();
                shouUI();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                shouUI();
                // On failure the cached roster is displayed first, then the network toast appears.
                UIs.showToast(GroupListActivity.this, GroupListActivity.this.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            }
        });
    }

    private void shouUI() {
        // userList holds the full unfiltered roster; the search filter works on the adapter's
        // data, and this field is what an empty query restores.
        userList = parse.getGroupUser(jsonPath);
        adapter.setData(userList);
    }

    private void findView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        searchView = (SearchView) findViewById(R.id.search);
        mListView = (ListView) findViewById(R.id.mList);
        adapter = new UserAdapter(this, userList);
        mListView.setAdapter(adapter);
        // Keeps the search field expanded and hides the submit button, so filtering happens only
        // while typing.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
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

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query resets the adapter to the full roster instead of running the filter with
        // an empty string.
        if (TextUtils.isEmpty(newText)) {
            adapter.setData(userList);
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView's default behaviour, since
        // filtering already happens in onQueryTextChange.
        return false;
    }

}
