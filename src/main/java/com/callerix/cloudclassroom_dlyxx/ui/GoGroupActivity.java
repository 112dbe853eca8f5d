/*
 * Serves as the menu page of one group: it shows the group name, a badge with the count of new
 * notices, and five rows that each open another screen for this group. onCreate reads the name, id
 * and uuid from the "bun" bundle sent by GroupActivity. onStart re-reads the notice count from
 * dbHelper each time the screen becomes visible. onClick forwards the uuid to each target, inside
 * a bundle for the member list and resources and as plain extras for the others, so each key must
 * match what the target reads.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.view.BadgeView;

public class GoGroupActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String name;
    private int group_id;
    private String uu_id;
    private TextView title;
    private BadgeView badgeView;

    private ImageView iv_back;

    private RelativeLayout mLiner1, mLiner2, mLiner3, mLiner4, mLiner5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gogroup);
        // All three values come from the bundle stored under "bun", matching the keys
        // GroupActivity writes on item click.
        name = getIntent().getBundleExtra("bun").getString("group_name");
        group_id = getIntent().getBundleExtra("bun").getInt("group_id");
        uu_id = getIntent().getBundleExtra("bun").getString("uuid");
        findView();
        title.setText(name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than onCreate so the count is refreshed whenever the user returns
        // from another screen; zero or a negative count hides the badge entirely.
        int noticeListSize = dbHelper.getIntNewNotice(uu_id);
        if (noticeListSize > 0) {
            badgeView.setVisibility(View.VISIBLE);
            // The count becomes text by appending an empty string, e.g. 3 becomes "3".
            badgeView.setText(noticeListSize + "");
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void findView() {
        title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mLiner1 = (RelativeLayout) findViewById(R.id.liner1);
        mLiner4 = (RelativeLayout) findViewById(R.id.liner4);
        mLiner5 = (RelativeLayout) findViewById(R.id.liner5);
        mLiner2 = (RelativeLayout) findViewById(R.id.liner2);
        mLiner3 = (RelativeLayout) findViewById(R.id.liner3);

        badgeView = (BadgeView) findViewById(R.id.badgeView);

        iv_back.setOnClickListener(this);
        mLiner1.setOnClickListener(this);
        mLiner2.setOnClickListener(this);
        mLiner3.setOnClickListener(this);
        mLiner4.setOnClickListener(this);
        mLiner5.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.liner1:
                // intent is declared in this case and reused by the later cases, which share the
                // switch scope and each assign it before use.
                Intent intent = new Intent(GoGroupActivity.this, GroupListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("group_id", group_id);
                bundle.putString("uuid", uu_id);
                // GroupListActivity picks its endpoint from this title: unless the grouplist text
                // matches one of its two fixed roster titles, it requests the roster by group_id.
                bundle.putString("name", GoGroupActivity.this.getResources().getString(R.string.grouplist));
                intent.putExtra("bun", bundle);
                startActivity(intent);
                break;
            case R.id.liner2:
                intent = new Intent();
                intent.setClass(GoGroupActivity.this, PhotoActivity.class);
                // This screen and the next take the uuid and a title as plain extras, not inside a
                // "bun" bundle.
                intent.putExtra("uuid", uu_id);
                intent.putExtra("name", "班级相册");
                startActivity(intent);
                break;
            case R.id.liner3:
                intent = new Intent();
                intent.setClass(GoGroupActivity.this, ChatActivity.class);
                intent.putExtra("uuid", uu_id);
                intent.putExtra("name", "班级交流");
                startActivity(intent);
                break;
            case R.id.liner4:
                intent = new Intent(GoGroupActivity.this, TeachResActivity.class);
                Bundle resourceBundle = new Bundle();
                resourceBundle.putString("uuid", uu_id);
                intent.putExtra("bun", resourceBundle);
                startActivity(intent);
                break;
            case R.id.liner5:
                intent = new Intent(GoGroupActivity.this, NotificationActivity.class);
                // The group uuid is passed under the key relation_id rather than uuid.
                intent.putExtra("relation_id", uu_id);
                startActivity(intent);
                break;
        }
    }

}
