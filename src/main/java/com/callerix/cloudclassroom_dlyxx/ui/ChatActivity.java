/*
 * Shows one conversation, identified by relation_id, by combining a local database with server
 * downloads. On start it fetches from the server (type 1) or, when offline, loads the latest count
 * chats from the database. A timer then polls every five seconds (type 0), and the send button
 * posts a message (type 2). Each download is saved to a JSON file, which parse reads back as a
 * list of chats and an array of ids to remove. addChat merges these into the in-memory chats list,
 * which is sorted with MyComparator before going to the adapter. Pulling down loads count more
 * rows from the database. Subclasses can replace chatUrl and the four protected database hooks.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.ChatMsgViewAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.bean.MyComparator;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * chats is replaced wholesale on load and refresh but changed in place by addChat; the adapter
	 * gets it through setlist after each change.
	 */
	private List<Chat> chats = new ArrayList<Chat>(); // 信息列表
	/**
	 * Page size: how many rows getChats returns at first and how many more each pull-down adds.
	 */
	private int count = 20;
	private int cursorPos;
	private InputMethodManager imm;
	private int paramsId;
	private Activity activity;
	private FrameLayout pd;
	/**
	 * Set on every scroll; addChat reads it to decide whether to jump to the newest row.
	 */
	private boolean isBottom;
	private PullToRefreshListView mPullToRefreshListView;
	private String inputAfterText;
	private TimerTask task;
	/**
	 * One timer serves the whole activity lifetime; onStart only replaces its task, and onDestroy
	 * cancels both.
	 */
	private final Timer timer = new Timer();
	
	protected String relation_id;
	private EditText mEditTextContent;
	private String mContent;
	// 群聊的地址（不含 .do）；班级交流（ClassChatActivity）换成 class_chat
	protected String chatUrl = "https://www.chat-portal.example/cs/device/chat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 关闭键盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The "uuid" extra identifies the conversation in both the requests and the database
		// queries.
		relation_id = getIntent().getStringExtra("uuid");
		Log.e("relation_id", "relation_id=" + relation_id);
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);

		pd = (FrameLayout) findViewById(R.id.pd);
		ImageView mBtnSend = (ImageView) findViewById(R.id.iv_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		// The filter rejects an entire inserted chunk if any character in it falls in the emoji
		// pattern's ranges.
		mEditTextContent.setFilters(new InputFilter[] { inputFilter });

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isBottom = true;
		mAdapter = new ChatMsgViewAdapter(this,	chats, realname);
		mListView.setAdapter(mAdapter);

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 传统模式
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// The list counts as at the bottom when the last visible position reaches the item
				// count, e.g. first 15 plus 5 visible equals 20 items.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});

		// 下拉刷新
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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
			// The request is keyed on an id read from the local database for this relation.
			paramsId = getMacChatId();
			dialog_loading.show();
			download(paramsId, 1);
		} else {
			chats = getChats(count);
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size() - 1); // 将listview的焦点设为指定的项目。
		}
		// Cancelling the old task stops repeated onStart calls from leaving several polls running
		// on the same timer.
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				paramsId = getMacChatId();
				download(paramsId, 0);
			}
		};
		// The first poll runs after 5 s and then every 5 s, each one a type 0 download whose
		// result reaches addChat through handler.
		timer.schedule(task, 5 * 1000, 5 * 1000);
	}

	/**
	 * 输入限制
	 */
	InputFilter inputFilter = new InputFilter() {
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// Returning "" drops the inserted text; returning null accepts it unchanged.
			if (emojiMatcher.find()) {
				UIs.showToast_bottom(ctx, "不支持表情发送!");
				return "";
			}
			return null;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 隐藏输入法键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_send:

			mContent = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				// The box is cleared at once; onFailure restores mContent, so a failed send does
				// not lose the text.
				mEditTextContent.setText("");
				if (chats.size() > 0) {
					// The send carries the id of the last chat in the sorted list, or 0 when the
					// list is empty.
					paramsId = chats.get(chats.size() - 1).getId();
				} else {
					paramsId = 0;
				}
				download(paramsId, 2);
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling so that no download starts after the screen is gone.
		task.cancel();
		timer.cancel();
	}

	public void download(int paramsId, final int type) {
		RequestParams params = new RequestParams();
		HttpRequest.HttpMethod method;
		String url;
		final String target;
		// Type 2 posts mContent and user_id to chatUrl plus "!submit.do" and saves the reply to
		// Mychat.json. Types 0 and 1 post a fetch with a fixed count of 9999999 and type "2" to
		// chatUrl plus ".do", saving the reply to Hchat.json.
		if (type == 2) {
			params.addBodyParameter("relation_id", "" + relation_id);
			params.addBodyParameter("user_id", "" + user_id);
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id", "" + paramsId);
			url = chatUrl + "!submit.do";
			method = HttpRequest.HttpMethod.POST;
			target = MyApp.getUserJsonDir() + "/Mychat.json";
		} else {
			params.addBodyParameter("relation_id", "" + relation_id);
			params.addBodyParameter("id", "" + paramsId);
			params.addBodyParameter("count", "9999999");
			params.addBodyParameter("type", "2");
			url = chatUrl + ".do";
			method = HttpRequest.HttpMethod.POST;
			target = MyApp.getUserJsonDir() + "/Hchat.json";
		}
		netWorkUtil.getHttp().download(method, url,
				target, params, false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						// Type 0 hands the file path to handler as message 200. Type 1 parses the
						// file and then reloads the latest count rows from the database. Type 2
						// merges the file directly.
						if (type == 0) {
							handler.sendMessage(handler.obtainMessage(200, target));
						} else if (type == 1) {
							// The return values are ignored here; the calls only run parse over
							// the downloaded file before getChats reads the database.
							getListChats(target);
							getdelChats(target);
							chats = getChats(count);
							MyComparator myComparator = new MyComparator();
							Collections.sort(chats, myComparator);
							mAdapter.setlist(chats);
							mListView.setSelection(chats.size() - 1);
							// 将listview的焦点设为指定的项目。
						} else if (type == 2) {
							addChat(target, 2);
						}
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						if (type == 2) {
							pd.setVisibility(View.GONE);
							mEditTextContent.setText(mContent);
						}
						// After any failure the list is rebuilt from the database, so stored
						// messages stay on screen.
						chats = getChats(count);
						MyComparator myComparator = new MyComparator();
						Collections.sort(chats, myComparator);
						mAdapter.setlist(chats);
						mListView.setSelection(chats.size() - 1);
						// 将listview的焦点设为指定的项目。
					}
				});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				addChat((String) msg.obj, 200);
				break;
			}
		};
	};

	public void addChat(String target, int type) {
		pd.setVisibility(View.GONE);
		// Chats whose id is in the deleted array are removed first. Parsed chats that the list
		// does not already contain, by equals, are then appended. The list is re-sorted and shown
		// again only if something was removed or added.
		List<Chat> list = getListChats(target);
		int[] delChat = getdelChats(target);
		int count = chats.size();
		int delCount = 0;
		int listCount = 0;
		if (delChat != null) {
			int id;
			for (int i = 0; i < chats.size(); i++) {
				id = chats.get(i).getId();
				for (int j = 0; j < delChat.length; j++) {
					if (id == delChat[j]) {
						chats.remove(i);
						// the next chat has moved into slot i
						i--;
						delCount++;
						break;
					}
				}
			}
		}
		int countdel = chats.size();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Chat mJsonChat = list.get(i);
				if (!chats.contains(mJsonChat)) {
					chats.add(mJsonChat);
					listCount++;
				}
			}
		}
		if (delCount != 0 || listCount != 0) {
			int jsoncount = chats.size();
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			// count is the size before removals and countdel the size after them. With 10 chats, 1
			// deleted and 1 added, jsoncount is 10 and countdel is 9, so the adapter is not
			// refreshed.
			if (count != jsoncount || count == countdel) {
				// At the bottom, NORMAL mode is set and the setSelection below moves to the last
				// row; otherwise ALWAYS_SCROLL is set.
				if (isBottom) {
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				} else {
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				mAdapter.setlist(chats);
				if (isBottom) {
					mListView.setSelection(jsoncount - 1);
				}
			}
		}
	}

	// 本地聊天记录（chat 表）；ClassChatActivity 改用 class_chat 表
	protected int getMacChatId() {
		return dbHelper.getMacChatId("" + relation_id);
	}

	protected List<Chat> getChats(int count) {
		return dbHelper.getChats(count, relation_id);
	}

	/**
	 * Both parse hooks read the same downloaded file; getListChats also receives relation_id.
	 */
	protected List<Chat> getListChats(String target) {
		return parse.getListChats(target, dbHelper, relation_id);
	}

	protected int[] getdelChats(String target) {
		return parse.getdelChats(target, dbHelper);
	}

	/**
	 * Waits one second in the background, then loads count more rows from the database and keeps
	 * the view where the user was.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(1000);
				// NORMAL mode stops the list from jumping to the bottom when the older rows are
				// loaded.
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
				chats = getChats(chats.size() + count);
				MyComparator myComparator = new MyComparator();
				Collections.sort(chats, myComparator);
				mAdapter.setlist(chats);
				int newCount = chats.size();
				// With 20 rows shown and 40 loaded, position 19 is selected, which is the row just
				// above the previous first row.
				mListView.setSelectionFromTop(newCount - oldCount - 1, 0); // 保持在当前位置，Scroll
				super.onPostExecute(result);
				break;
			default:
				break;
			}
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
}
