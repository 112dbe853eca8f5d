/*
 * Lists the user's groups, switching between those with status 1 and all groups via two radio
 * buttons, and opens a group's page on tap. DownLoadJson fetches the list into a single group.json
 * cache file. Both its callbacks and the offline path go through showUI, which reparses that file,
 * splits out the status-1 entries and gives one list to the adapter according to isAll. Picking
 * the status-1 button only reparses the cache, while picking the all-groups button downloads again
 * when a network is available. Taps open GoGroupActivity only for items whose status is 1.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.GroupListAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.GroupList;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class GroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title)
    TextView tView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rg_group)
    RadioGroup rg_group;
    @ViewInject(R.id.onjoin)
    RadioButton rb_onljoin;
    @ViewInject(R.id.allgroup)
    RadioButton rb_allgroup;
    @ViewInject(R.id.mList)
    ListView mListView;

    private ArrayList<GroupList> joinList = new ArrayList<GroupList>();
    private ArrayList<GroupList> groupLists = new ArrayList<GroupList>();
    private int status;
    private GroupListAdapter adapter;
    private String jsonPath;
    /**
     * Chooses which list showUI hands to the adapter; the radio listener sets it before any
     * reload, so callbacks that finish later use the new mode.
     */
    boolean isAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        ViewUtils.inject(this);

        iv_back.setOnClickListener(this);

        jsonPath = MyApp.getUserJsonDir() + "/group.json";

        // isAll is still false here, so the adapter starts in status-1 mode with the empty
        // groupLists until the first load finishes.
        adapter = new GroupListAdapter(this, groupLists, dialog_loading, isAll);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);

        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.allgroup:
                        // Set before DownLoadJson so its callbacks, which run later, display the
                        // full list.
                        isAll = true;
                        if (netWorkUtil.isNetworkAvailable()) {
                            dialog_loading.show();
                            DownLoadJson();
                        } else {
                            showUI();
                        }
                        break;
                    case R.id.onjoin:
                        isAll = false;
                        // Filters the cached file only; no request is made, so this list is as
                        // fresh as the last download.
                        groupLists = parse.getGroup(jsonPath);
                        joinList = new ArrayList<GroupList>();
                        for (int i = 0; i < groupLists.size(); i++) {
                            status = groupLists.get(i).getStatus();
                            if (status == 1) {
                                joinList.add(groupLists.get(i));
                            }
                        }
                        adapter.setData(joinList, isAll);
                        break;
                }
            }
        });

        // The first load runs with isAll false, so only status-1 groups are shown until a radio
        // button is picked.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            DownLoadJson();
        } else {
            showUI();
        }
    }

    public void DownLoadJson() {
        String url = "https://www.training.example/cs/device/group!list.do";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // The reply body is written to jsonPath; success and failure both redisplay from that
        // file, so a failed request shows the last saved data.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, jsonPath, params, false, new RequestCallBack<File>() {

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
        // Both lists are rebuilt on each call; e.g. a file of three groups with status 1, 0, 1
        // yields a joinList of two.
        joinList = new ArrayList<GroupList>();
        groupLists = parse.getGroup(jsonPath);
        for (int i = 0; i < groupLists.size(); i++) {
            status = groupLists.get(i).getStatus();
            if (status == 1) {
                joinList.add(groupLists.get(i));
            }
        }
        // The second argument repeats the mode so the adapter knows whether it is showing all
        // groups or only status-1 ones.
        if (isAll)
            adapter.setData(groupLists, true);
        else
            adapter.setData(joinList, false);
    }

    private void setRadioButtonNotSelected() {
        rb_onljoin.setTextAppearance(this, R.style.RadioButton);
        rb_allgroup.setTextAppearance(this, R.style.RadioButton);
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent(ctx, GoGroupActivity.class);
        Bundle bundle = new Bundle();
        // The item is taken from the adapter, not from groupLists, because the adapter may be
        // showing joinList, where positions differ.
        GroupList grouplist = (GroupList) adapter.getItem(arg2);
        // Taps on groups whose status is not 1 are ignored, so only those groups open a group
        // page.
        if (grouplist.getStatus() == 1) {
            bundle.putString("group_name", grouplist.getGroup_name());
            bundle.putInt("group_id", grouplist.getId());
            bundle.putString("uuid", grouplist.getUuid());
            intent.putExtra("bun", bundle);
            ctx.startActivity(intent);
        }
    }
}
