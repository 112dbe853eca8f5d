/*
 * Edits a single note. With "type" 1 it starts blank, stamped with the current time; otherwise it
 * loads the record named by the "uuid" extra and shows its stored time and text. The back icon,
 * the save button and the hardware back key each run dbNotepad and then finish, so every way out
 * persists the text. Notes are MyMultimedia records of type 4 that keep their text in the title.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MyNotepadActivity extends BaseActivity implements View.OnClickListener{

	private TextView tView,tv_save;
	private EditText et_notepad;
	/**
	 * An empty value means no record exists yet; dbNotepad assigns an id on the first insert and
	 * reuses it afterwards.
	 */
	private String Uuid="";
	private MyMultimedia myMultimedia;
	private String text="",time;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_notepad);
		findView();
		// Defaults to 0, so any intent without type 1, such as a list-item tap, takes the load
		// branch and needs a "uuid" extra.
		type = getIntent().getIntExtra("type",0);
		if (type==1){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			time = sdf.format(new Date());
		}else {
			Uuid = getIntent().getStringExtra("uuid");
			myMultimedia = dbHelper.getMyMultimedia(Uuid);
			time = myMultimedia.getCreatetime();
			text = myMultimedia.getTitle();
		}
		tView.setText(time);
		et_notepad.setText(text);
	}
	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		et_notepad = (EditText) findViewById(R.id.ed_note);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				dbNotepad();
				finish();
				break;
			case R.id.tv_save:
				dbNotepad();
				finish();
				break;
		}
	}
	/**
	 * Chooses by record and text. With no record and some text, it inserts a new type-4 row under
	 * a dashless UUID. With no record and no text, it does nothing. With a record and empty text,
	 * it deletes the row. With both, it updates the text and time only when the text differs from
	 * the stored title.
	 */
	private void dbNotepad() {
		String editedText = et_notepad.getText().toString();
		MyMultimedia newMultimedia = new MyMultimedia();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String newtime = sdf.format(new Date());
		if (TextUtils.isEmpty(Uuid)&&!TextUtils.isEmpty(editedText)){
			String uuid = UUID.randomUUID().toString();
			Uuid = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
			newMultimedia.setUuid(Uuid);
			newMultimedia.setType(4);
			newMultimedia.setUser_id(MyApp.login.getUser_id());
			newMultimedia.setTitle(editedText);
			newMultimedia.setCreatetime(newtime);
			dbHelper.saveMyMedia(newMultimedia);
			tView.setText(newtime);
		}else if (TextUtils.isEmpty(Uuid)&&TextUtils.isEmpty(editedText)){
			// nothing to save
		}else if (!TextUtils.isEmpty(Uuid)&&TextUtils.isEmpty(editedText)){
			dbHelper.deleteMyMedia(Uuid);
		}else {
			MyMultimedia multimedia = dbHelper.getMyMultimedia(Uuid);
			String notePadText = multimedia.getTitle();
			// Comparing first keeps the timestamp unchanged when nothing was edited.
			if (!notePadText.equals(editedText)){
				dbHelper.updateMyMultimedia(Uuid, editedText, newtime);
				tView.setText(newtime);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			dbNotepad();
			finish();
		}
		// Returns false for every key, and other keys are not passed to the superclass.
		return false;
	}
}
