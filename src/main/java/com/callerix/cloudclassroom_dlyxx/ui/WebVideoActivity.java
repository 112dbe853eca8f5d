package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;

/**
 * 网页课件（courseware_type 5）：在线打开 课程地址/课程编号/sco_url
 */
public class WebVideoActivity extends LocalWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_title.setText(((Scorm) getIntent().getSerializableExtra("scrom")).getSco_name());
	}

	@Override
	protected String getUrl() {
		Scorm scrom = (Scorm) getIntent().getSerializableExtra("scrom");
		Course course = (Course) getIntent().getSerializableExtra("course");
		return course.getUrl() + "/" + course.getCourse_no() + "/" + scrom.getSco_url();
	}
}
