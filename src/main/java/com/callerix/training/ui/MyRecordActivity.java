/*
 * Records audio from the microphone, lists the clips from the local database, plays them and
 * deletes them. Recording writes an AMR file, named after its start time, into MyApp's record
 * directory. stopRecord then saves a MyMultimedia row whose title is that file name, so playback
 * and deletion rebuild the file path from the title. At most one MediaPlayer is held at a time.
 * Deletion runs from the list's onDelete through an ActionSheet to onClick(0), which removes the
 * database row, the file and the list entry.
 */
package com.callerix.training.ui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.widget.ListViewonSingleTapUpListenner;
import com.callerix.cloudclassroom_dlyxx.widget.OnDeleteListioner;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.MyRecordAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.util.ActionSheet;
import com.callerix.training.widget.DelSlideListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 我的录音（type 1）：录音存到录音目录，标题即文件名；点一条播放或停止，滑动后确认删除
 */
public class MyRecordActivity extends BaseActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Media type used to filter database queries and to tag saved rows; it is 1 when the intent
	 * has no type extra.
	 */
	private int type;
	/**
	 * Row index set by onDelete and used when the sheet's delete button is chosen.
	 */
	int delID = 0;// 选择要删除的
	private DelSlideListView mListView;
	private List<MyMultimedia> mList;
	private MyRecordAdapter adapter;
	private ImageView iv_record, iv_stop;
	private TextView tView;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	/**
	 * File name of the current recording; stopRecord uses it as the row title, or to delete the
	 * file when recording fails.
	 */
	private String recordName;
	/**
	 * Start time in wall-clock milliseconds, used to work out the saved duration.
	 */
	private long startTime;
	/**
	 * Index of the row now playing, or -1 when nothing plays; the adapter highlight follows it.
	 */
	private int playPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_record);
		type = getIntent().getIntExtra("type", 1);
		mList = dbHelper.getMyMediaList(type);
		findView();
	}

	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		tView.setText("我的录音");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_record = (ImageView) findViewById(R.id.iv_group);
		iv_stop = (ImageView) findViewById(R.id.iv_save);
		iv_stop.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_stop.setOnClickListener(this);
		mListView = (DelSlideListView) findViewById(R.id.mList);
		adapter = new MyRecordAdapter(this, mList, type);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		adapter.setOnDeleteListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_group:
			startRecord();
			break;
		case R.id.iv_save:
			stopRecord();
			break;
		}
	}

	private void startRecord() {
		// Any playback is stopped first, so the recorder and the player are never active together.
		stopPlay();
		// The name is the start time to the second followed by .amr, in the form
		// yyyyMMddHHmmss.amr.
		recordName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(MyApp.getRecordDir(), recordName).getPath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// If prepare or start fails, the recorder is freed and the buttons and title stay in
			// the idle state.
			mRecorder.release();
			mRecorder = null;
			UIs.showToast(activity, "无法录音");
			return;
		}
		// Timing starts only after start has succeeded.
		startTime = System.currentTimeMillis();
		tView.setText("正在录音…");
		iv_record.setVisibility(View.GONE);
		iv_stop.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止录音并存为一条记录，时长为秒数
	 */
	private void stopRecord() {
		tView.setText("我的录音");
		iv_stop.setVisibility(View.GONE);
		iv_record.setVisibility(View.VISIBLE);
		try {
			// stop throws a RuntimeException when no valid audio was captured; that case is
			// handled below by discarding the file.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到声音
			mRecorder.release();
			mRecorder = null;
			new File(MyApp.getRecordDir(), recordName).delete();
			UIs.showToast(activity, "录音时间太短");
			return;
		}
		mRecorder.release();
		mRecorder = null;
		// A random UUID without hyphens becomes the row key that deleteMyMedia later uses.
		String uuid = UUID.randomUUID().toString().replace("-", "");
		MyMultimedia record = new MyMultimedia();
		record.setUuid(uuid);
		record.setType(type);
		record.setUser_id(MyApp.login.getUser_id());
		record.setTitle(recordName);
		record.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Whole seconds, truncated: 2,900 ms elapsed is saved as "2".
		record.setDuration("" + (System.currentTimeMillis() - startTime) / 1000);
		dbHelper.saveMyMedia(record);
		// The list is reloaded from the database, so the new row appears in query order.
		mList = dbHelper.getMyMediaList(type);
		adapter.setlist(mList);
	}

	/**
	 * 播放选中的录音；再点正在播放的那条则停止
	 */
	private void play(int position) {
		// Read before stopPlay resets playPosition to -1, so tapping the row that is playing stops
		// it and returns.
		boolean same = position == playPosition;
		stopPlay();
		if (same) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			// The path is rebuilt from the row title, which is the file name given when recording.
			mPlayer.setDataSource(new File(MyApp.getRecordDir(), mList.get(position).getTitle()).getPath());
			mPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// When the file cannot be opened, the player is freed and no row is marked as playing.
			mPlayer.release();
			mPlayer = null;
			UIs.showToast(activity, "播放失败");
			return;
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback finishes, the player is released and the highlight is cleared.
				stopPlay();
			}
		});
		mPlayer.start();
		// Set only after start, so a failed prepare leaves playPosition at -1.
		playPosition = position;
		adapter.setPosition(position);
	}

	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		playPosition = -1;
		adapter.setPosition(-1);
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped and saved as a normal
		// record.
		if (mRecorder != null) {
			stopRecord();
		}
		stopPlay();
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		// Button 0 deletes; other buttons, like cancelling the sheet, do nothing.
		case 0:
			// 删除记录和录音文件
			stopPlay();
			MyMultimedia myMultimedia = mList.get(delID);
			dbHelper.deleteMyMedia(myMultimedia.getUuid());
			new File(MyApp.getRecordDir(), myMultimedia.getTitle()).delete();
			mList.remove(delID);
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int ID) {
		// Only remembers the row and asks for confirmation; nothing is deleted until button 0 is
		// chosen.
		delID = ID;
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public void onBack() {

	}
}
