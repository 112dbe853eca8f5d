/*
 * Runs a class chat screen that shows messages from the local database, fetches them from the
 * server, polls for new ones and sends the user's text. onStart either downloads the full history
 * (type 1) or, when offline, shows cached chats. A successful type 1 load schedules a TimerTask
 * that downloads every 5 s (type 0); those results go through the handler to addChat. Sending uses
 * type 2, whose answer also feeds addChat. Pull-to-refresh reads one more page from the database.
 * All paths share the chats list, which the adapter displays.
 */
package com.callerix.training.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.ChatMsgViewAdapter;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.MyComparator;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivity extends BaseActivity implements OnClickListener {

	private EditText mEditTextContent;
	/**
	 * Sent as the "id" request parameter; set before each download, either from dbHelper or from
	 * the newest chat shown.
	 */
	private int paramsId;
	/**
	 * Page size for database reads: the first read asks for 20 chats, and each pull-down asks for
	 * 20 more than are shown.
	 */
	private int count = 20;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * The list that mAdapter displays, kept sorted by MyComparator. Most paths replace it with a
	 * fresh database read, while addChat edits it in place.
	 */
	private List<Chat> chats = new ArrayList<Chat>();
	private InputMethodManager imm;
	private FrameLayout pd;
	/**
	 * True when the last row is visible; addChat reads it to decide whether new messages move the
	 * view.
	 */
	private boolean isBottom;
	private final Timer timer = new Timer();
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private String mContent;
	/**
	 * Rebuilt in each onStart, because a TimerTask cannot be scheduled again once it has been
	 * cancelled.
	 */
	private TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 设置软键盘默认隐藏
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		
		
		pd=(FrameLayout) findViewById(R.id.pd);
		ImageView mBtnSend = (ImageView) findViewById(R.id.iv_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		mEditTextContent.setFilters(new InputFilter[] { inputFilter });
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isBottom = true;
		mAdapter = new ChatMsgViewAdapter(this, chats);
		mListView.setAdapter(mAdapter);
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		// Every scroll resets auto-scroll, which undoes the NORMAL mode set by addChat and
		// GetDataTask.
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// An empty list gives 0 + 0 == 0, so it also counts as being at the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {

				

					isBottom = true;

				} else {
					isBottom = false;
				}

			}
		});

		// Because the mode is PULL_FROM_START, this fires only when the user pulls down from the
		// top of the list.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (netWorkUtil.isNetworkAvailable()) {
			paramsId = dbHelper.getMacChatId();
			dialog_loading.show();
			download(paramsId, 1);
		} else {
			// Offline, the screen shows only the cached chats, and since no type 1 download runs,
			// polling is never scheduled.
			chats = dbHelper.getChats(count);
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size() - 1);
			UIs.showToast(activity,
					getResources().getString(R.string.network_not_available));
		}	
			// Created whether or not the network is up; only a successful type 1 download
			// schedules it.
			task = new TimerTask() {
				public void run() {
					paramsId = dbHelper.getMacChatId();
					download(paramsId, 0);
				}
			};
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_send:
			mContent = mEditTextContent.getText().toString();

			// Empty text is ignored. The text stays in mContent so that a failed send can put it
			// back into the field.
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				mEditTextContent.setText("");
				// After sorting, the last element is the newest message, so its id is sent; with
				// no chats, 0 is sent.
				if (chats.size() > 0) {
					paramsId = chats.get(chats.size() - 1).getId();
				} else {
					paramsId = 0;
				}
				download(paramsId, 2);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the polling task; onStart makes a new one, which the next type 1 download schedules.
		task.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer thread so no more downloads are started after the activity is gone.
		timer.cancel();
	}

	public void download(final int paramsId, final int type) {
		RequestParams params = new RequestParams();
		String url;
		final String target;
		// Type 2 submits a message, and types 0 and 1 fetch messages. All three store the server's
		// answer in a JSON file, which is then parsed.
		if (type == 2) {
			params.addBodyParameter("class_id", MyApp.login.getClass_id()
					+ "");
			params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id", paramsId + "");
			url = "https://www.training.example/ta/device/chat!submit.action";
			target = MyApp.ta_getJsonDir() + "/Mychat.json";
		} else {
			params.addBodyParameter("class_id", MyApp.login.getClass_id()
					+ "");
			params.addBodyParameter("id", paramsId + "");
			params.addBodyParameter("count", "9999999");
			params.addBodyParameter("type", "2");
			url = "https://www.training.example/ta/device/chat.action";
			target = MyApp.ta_getJsonDir() + "/Hchat.json";
		}

		netWorkUtil
				.getHttp()
				.download(HttpMethod.POST,
						url,
						target,
						params,
						false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								if (type == 0) {
									// Type 0 is the polling path. It passes the file path through
									// the handler so that addChat runs on the handler's thread.
									handler.obtainMessage(200, target).sendToTarget();
								} else if (type == 1) {
									// Polling starts only after the first load succeeds, first
									// after 5 s and then every 5 s. The schedule fails when the
									// screen stopped or was destroyed before this answer, or an
									// earlier answer already scheduled this task.
									try {
										timer.schedule(task, 5 * 1000, 5 * 1000);
									} catch (IllegalStateException e) {
									}
									parse.ParserChats(target, dbHelper);
									chats = dbHelper.getChats(count);
									MyComparator myComparator = new MyComparator();
									Collections.sort(chats, myComparator);
									mAdapter.setlist(chats);
									mListView.setSelection(chats.size() - 1);

								} else if (type == 2) {
									addChat(target, 2);
								}

								mPullToRefreshListView.onRefreshComplete();
								dialog_loading.dismiss();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Any failed type reloads the list from the database, so the
								// screen still shows cached chats.
								pd.setVisibility(View.GONE);
								if (type == 2) {
									mEditTextContent.setText(mContent);
								}
								dialog_loading.dismiss();
								chats = dbHelper.getChats(count);
								MyComparator myComparator = new MyComparator();
								Collections.sort(chats, myComparator);
								mAdapter.setlist(chats);
								mListView.setSelection(chats.size() - 1);
							}
						});

	}

	/**
	 * Merges a downloaded JSON file into chats. It first removes chats whose ids are in the file's
	 * delete list, then adds listed chats that chats does not already contain according to Chat's
	 * equals.
	 */
	public void addChat(String target, int type) {
		pd.setVisibility(View.GONE);
		List<Chat> list = parse.getListChats(target, dbHelper);
		int[] delChat = parse.getdelChats(target, dbHelper);
		// This local count is the list size before the merge and hides the page-size field.
		int count=chats.size();
		int delCount=0;
		 int listCount=0;
		if (delChat!=null) {
			for (int i = 0; i < chats.size(); i++) {
				Chat mChat = chats.get(i);
				int id = mChat.getId();
				for (int j = 0; j < delChat.length; j++) {
					if (id == delChat[j]) {
						chats.remove(i);
						i--;
						delCount++;
						break;
					}
				}
			}
		}
		int countdel=chats.size();

		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				Chat mJsonChat = list.get(i);
				if (!chats.contains(mJsonChat)) {
					chats.add(mJsonChat);
					listCount++;
				}
			}
		}
		if (delCount!=0||listCount!=0) {
			int jsoncount=chats.size();
		 MyComparator myComparator = new MyComparator();
		 Collections.sort(chats, myComparator);

		 // The adapter refreshes when the size changed or nothing was deleted. Example: with 20
		 // chats, 1 deleted and 1 added, count=20, countdel=19 and jsoncount=20, so no refresh
		 // happens. With 2 added and none deleted, countdel=20 equals count, so the list
		 // refreshes.
		 if (count!=jsoncount||count==countdel) {
			
		
		 // When the user has scrolled up, NORMAL mode keeps new rows from pulling the view down;
		 // at the bottom, the list jumps to the newest message.
		 if(!isBottom){
		 mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		 }else{
			 mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		 }
		 mAdapter.setlist(chats);
		
		 if (isBottom) {
		 mListView.setSelection(jsoncount - 1);
		
		 }
		 
		 
		 }
		}
		
	}

	/**
	 * Created when the activity is constructed, so it handles messages on that thread's looper.
	 * Code 200 comes only from type 0 downloads.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				addChat((String) msg.obj, 200);
				break;

			default:
				break;
			}
		};

	};
	InputFilter inputFilter = new InputFilter() {
		Pattern emoji = Pattern
				.compile(
						"[\\uD83C\\uDC00-\\uD83C\\uDFFF]"
								+ "|[\\uD83D\\uDC00-\\uD83D\\uDFFF]"

								+ "|[\\u2600-\\u27FF]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// If any part of the inserted text matches, the whole insertion is dropped by
			// returning "", so a paste containing one match is lost entirely. Returning null keeps
			// the input unchanged.
			if (emojiMatcher.find()) {
				UIs.showToast(ChatActivity.this, "不支持表情发送!");
				return "";
			}
			return null;
		}
	};

	/**
	 * Waits one second before loading, then reads a larger page from the database on the main
	 * thread in onPostExecute.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			} catch (InterruptedException e) {
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				int oldCount = chats.size();
				chats = dbHelper
						.getChats((chats.size() + count));
				MyComparator myComparator = new MyComparator();
				Collections.sort(chats, myComparator);
				mAdapter.setlist(chats);
				int newCount = chats.size();
				if (oldCount == newCount) {
					UIs.showToast(activity, "已加载所有信息!");
				}
				// Example: old 20, new 35 puts row 14 at the top, which is the last of the 15
				// older rows, so the message the user was reading sits right below it.
				mListView
						.setSelectionFromTop(newCount - oldCount - 1, 0);
				super.onPostExecute(result);
				break;

			default:
				break;
			}

			mPullToRefreshListView.onRefreshComplete();
		}
	}

}
