/*
 * Shows the learning-centre menu and opens a screen for each row tapped. Four rows open
 * CourseListActivity with a numeric type and a title string, and the others open their own
 * activities with no extras. ViewUtils.inject in onCreateView binds the views and routes taps on
 * the listed ids to onclick.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.InterestActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SetActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyClassActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyFileActivity;
import com.callerix.cloudclassroom_dlyxx.ui.TestActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LearnCenterFragment extends BaseFragment {
	@ViewInject(R.id.rl_xuanxiu)
	RelativeLayout rl_xuanxiu;
	@ViewInject(R.id.rl_bixiu)
	RelativeLayout rl_bixiu;
	@ViewInject(R.id.rl_yiwancheng)
	RelativeLayout rl_yiwancheng;
	@ViewInject(R.id.rl_xiazai)
	RelativeLayout rl_xiazai;
	@ViewInject(R.id.rl_shezhi)
	RelativeLayout rl_shezhi;
	@ViewInject(R.id.rl_studyfile)
	RelativeLayout rl_studyfile;
	/**
	 * These lifecycle overrides only call through to the base class and add no behaviour.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learncenter, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each listed id maps to one case below; a click reaching onclick from any other id falls to
	 * the default and does nothing.
	 */
	@OnClick({R.id.rl_xuanxiu, R.id.rl_bixiu, R.id.rl_yiwancheng,
			R.id.rl_xiazai, R.id.rl_shezhi, R.id.rl_studyclass,
			R.id.rl_testcenter ,R.id.rl_studyfile,R.id.rl_interest})
	public void onclick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_xuanxiu:
			// CourseListActivity gets "type" and "name": the optional, required, completed and
			// download rows send 2, 1, 3 and 4 with their matching title strings, so one screen
			// serves all four lists.
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 2);
			// The title comes from this fragment's resources, so it follows the device language.
			intent.putExtra("name", getResources().getString(R.string.xuanxiu));
			startActivity(intent);
			break;
		case R.id.rl_bixiu:
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("name", getResources().getString(R.string.bixiu));
			startActivity(intent);
			break;
		case R.id.rl_yiwancheng:
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("name",
					getResources().getString(R.string.yiwancheng));
			startActivity(intent);
			break;
		case R.id.rl_xiazai:
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("name", getResources().getString(R.string.xiazai));
			startActivity(intent);
			break;
		case R.id.rl_shezhi:
			// The settings, study class, study file, test centre and interest rows start their
			// activities with no extras, so those screens need no input from here.
			intent = new Intent(ctx, SetActivity.class);
			startActivity(intent);
			
			break;
		case R.id.rl_studyclass:
			intent = new Intent(ctx, StudyClassActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_studyfile:
			intent = new Intent(ctx, StudyFileActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_testcenter:
			intent = new Intent(ctx, TestActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_interest:
			intent = new Intent(ctx, InterestActivity.class);
			startActivity(intent);
			break;
		// Any other view id leaves the screen unchanged.
		default:
			break;
		}
	}

}
