/*
 * Shows the class discussion groups in an expandable list built from a cached JSON file. When
 * online, a background task first asks the network helper to download the discussion data for the
 * logged-in user's class, then loads the cache. When offline, the existing cache is loaded at
 * once. Every group is expanded and group clicks are consumed, so the list stays fully open.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.DiscussAdapter;
import com.callerix.training.bean.Discuss;
import com.callerix.training.parse.Parse;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.util.List;
import java.util.Map;

/**
 * 学员分组讨论页面
 */

public class GroupDiscussActivity extends BaseActivity implements
        View.OnClickListener {

    private Parse parse;
    private String jsonPath;
    private ExpandableListView elv_list;
    private Map<String, List<Discuss>> discussMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_activity_groupdiscuss);

        // Fixed path that loadData parses on every call.
        jsonPath = MyApp.ta_getJsonDir() + "/discuss.json";
        parse = new Parse(this);
        // findView must run before any loadData call, because loadData uses elv_list.
        findView();

        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            new DownloadJson().execute();
        } else {
            loadData();
            UIs.showToast(activity, getResources().getString(R.string.network_not_available));
        }
    }

    private void findView() {
        TextView tView = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        tView.setText(name);
        elv_list = (ExpandableListView) findViewById(R.id.elv_list);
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
        }
    }

    public void loadData() {
        discussMap = parse.getDiscussMap(jsonPath);
        DiscussAdapter adapter = new DiscussAdapter(this, discussMap);
        elv_list.setAdapter(adapter);
        // Right after setAdapter every group is collapsed, so getCount, which counts visible rows,
        // equals the number of groups.
        int groupCount = elv_list.getCount();
        for (int i = 0; i < groupCount; i++) {
            elv_list.expandGroup(i);
        }
        elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                // Returning true marks the click as handled, which stops the list from collapsing
                // a group.
                return true;
            }
        });
    }

    /**
     * 下载json
     */
    class DownloadJson extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if the network is gone when the task runs; onPostExecute then loads the
            // cache and shows the no-network toast.
            int nub = 0;
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    // The helper's int result goes straight to the switch in onPostExecute; -1 is
                    // set only when an exception is caught.
                    nub = netWorkUtil.downloadDiscussUser(MyApp.login.getClass_id() + "");
                }
            } catch (Exception e) {
                nub = -1;
            }
            return nub;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dialog_loading.dismiss();
            // -1 shows an update-error toast without calling loadData, so the list stays empty; 0
            // and 1 both load the cache, and 0 also warns of no network.
            switch (result) {
                case -1:
                    UIs.showToast(activity, "更新异常!");
                    break;
                case 0:
                    loadData();
                    UIs.showToast(activity, getResources().getString(
                            R.string.network_not_available));
                    break;
                case 1:
                    loadData();
                    break;
            }
        }

    }
}
