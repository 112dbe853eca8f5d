/*
 * Main screen that pages a menu of items into grids of nine per ViewPager page, with a row of dots
 * marking the current page. onCreate loads the item list, computes the page count, builds the dots
 * and the pager adapter, then asks the server for an address that is stored for later use. onStart
 * refreshes the greeting and, on the first start only, downloads chat and photo JSON in the
 * background, each replacing its database table. A broadcast or a return to the screen rebuilds
 * the pages, and tapping a grid cell maps page and cell back to a list index to open that item's
 * activity.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.GridAdapter;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.NavItem;
import com.callerix.training.bean.Photo;
import com.callerix.training.util.GetGrid;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_nr;

	private GridView mGridView;
	private ViewPager mViewPager; // viewPager页面
	private LinearLayout dot_layout; // 存放点点布局
	private GirdPagerAdapter adapter; // 为viewpager装填数据的适配器

	/**
	 * Dot currently drawn as checked; it is reset to the plain drawable before the next dot is
	 * checked, so one dot at a time shows as selected.
	 */
	private ImageView mPreSelectediv; // 最新一组圆点状态标识
	private ImageView iv_back;
	/**
	 * Number of nine-item pages, rounded up; dots are only created when this is greater than one.
	 */
	private int totalPageNum; // 应用列表拥有总页数
	private MsgReceiver receiver;
	/**
	 * Menu items loaded once in onCreate and indexed as page * 9 + cell.
	 */
	private List<NavItem> getlist; // 存放所有菜单项数据
	/**
	 * Holds the adapter of the most recently instantiated page only, since instantiateItem
	 * overwrites it for each page it builds.
	 */
	private GridAdapter gridAdapter;
	/**
	 * Makes the background download run on the first onStart only, not each time the screen
	 * becomes visible again.
	 */
	private boolean isFirst = true;
	private int count; // 消息数量

	public AppManager appManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_main);

		receiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.callerix.cloudclassroom.activity.UPDATE_LISTVIEW");
		// Registered here and unregistered in onDestroy; a broadcast with this action makes the
		// pager rebuild its pages.
		registerReceiver(receiver, intentFilter);

		// grid 二级网格数据
		getlist = GetGrid.getlist(this);
		// 共有多少页
		totalPageNum = (int) Math.ceil(getlist.size() * 1.0 / 9);

		// initView must run before initHotDots, which adds dots to the dot_layout found in
		// initView. With 20 items, ceil(20 / 9.0) gives 3 pages and 3 dots; 9 items give 1 page
		// and no dots.
		initView(); // 初始化控件
		initHotDots(); // 初始化点点

		// 默认选中一页——第一页
		if (totalPageNum > 1) {
			// 选中圆点
			if (mPreSelectediv != null) {
				mPreSelectediv.setImageResource(R.drawable.roundborder);
			}
			// Reached only with more than one page, so dot_layout already holds totalPageNum dots
			// and child 0 exists.
			ImageView currentIV = (ImageView) dot_layout.getChildAt(0);
			currentIV.setImageResource(R.drawable.roundborder_check);
			mPreSelectediv = currentIV;
		}

		// 装填数据的适配器
		adapter = new GirdPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// ViewPager页面监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {

				if (mPreSelectediv != null) {
					mPreSelectediv.setImageResource(R.drawable.roundborder);
				}
				// The selected page index equals the index of its dot, because initHotDots adds
				// one dot per page in page order.
				ImageView currentIV = (ImageView) dot_layout.getChildAt(page);
				currentIV.setImageResource(R.drawable.roundborder_check);
				mPreSelectediv = currentIV;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		getTitleUrl();

	}

	/**
	 * 从服务器获取系统服务地址并保存
	 */
	void getTitleUrl() {
		// Posts with no parameters. Only a status of 1 stores the returned system_server value
		// through SpCourseUrl; any other status, unparsable JSON or a network failure leaves the
		// stored value as it was.
		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"https://www.training-center.example/ta/device/system_server.action",
						null, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									Integer status = json.optInt("status");
									json.optString("message");
									String system_server = json
											.optString("system_server");
									if (status == 1) {
									
										SpCourseUrl.saveTaUrl(system_server);

									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 通知次数
		count = dbHelper.getIntNewNotice();

		// 顶部显示消息内容
		String nr = String.format(getResources()
				.getString(R.string.train_content),
				MyApp.login.getRealname(), MyApp.login.getClass_name());
		// Rebuilt on every onStart from the logged-in user's real name and class name in
		// MyApp.login.
		tv_nr.setText(nr);

		if (isFirst) {
			isFirst = false;
			new DownloadJson().execute();
		}
		// gridAdapter is null until the pager has built a page. The pager refresh below forces
		// every page to be rebuilt (see getItemPosition).
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		  XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest intent, not the one
		// that first created the activity.
		setIntent(intent); // 必须要调用这句
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		tv_nr = (TextView) findViewById(R.id.tv_nr);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ImageView iv_set = (ImageView) findViewById(R.id.iv_set);
		ImageView iv_release = (ImageView) findViewById(R.id.iv_release);
		TextView bottombar = (TextView) findViewById(R.id.bottombar);
		bottombar.setOnClickListener(this);

		// User types 2, 3 and 4 see the release button; every other type has it removed from the
		// layout.
		int user_type = MyApp.login.getUser_type();
		// 不同角色不同图标
		if (user_type == 2 || user_type == 3 || user_type == 4) {
			iv_release.setVisibility(View.VISIBLE);
		} else {
			iv_release.setVisibility(View.GONE);
		}

		iv_set.setOnClickListener(this);
		iv_release.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		dot_layout = (LinearLayout) findViewById(R.id.ll_dot);
	}

	/*
	 * 动态代码添加几个点点
	 */
	private void initHotDots() {
		// 有多少页显示多少个点点
		if (totalPageNum > 1) {
			for (int i = 0; i < totalPageNum; i++) {
				ImageView point = new ImageView(this);
				// Each dot is 20 by 20 with 5 on each side; LayoutParams take raw pixels, not dp.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.setMargins(5, 0, 5, 0);
				point.setLayoutParams(lp);
				point.setImageResource(R.drawable.roundborder);

				dot_layout.addView(point);
			}
		}
	}

	/**
	 * 子项OnItem点击
	 * 
	 * @param position
	 * @param parentPosition
	 */
	void onGridViewItemClick(int position, int parentPosition) {

		// Turns the page-local cell into an index into getlist. Example: cell 4 on page 2 (both
		// zero-based) gives 4 + 2 * 9 = 22. The activity to open comes from that item's demo
		// class.
		int itemIndex = position + parentPosition * 9;
		Intent intent = new Intent(MainActivity.this, getlist.get(itemIndex).getDemo().demoClass);

		if (itemIndex != getlist.size()) {
			intent.putExtra("name", getlist.get(itemIndex).getTitle());
			startActivity(intent);
		}

	}

	/**
	 * 打开人事考试包
	 */
	public void openPackage() {
		// getPackages returns 1 or 2 for whichever of two external packages it meets first, or 0
		// for neither. A match opens that package's splash activity; 0 shows a dialog that can
		// open a web page in the browser.
		final Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		
		int installedPackage = getPackages();
		if (installedPackage == 1) {
			ComponentName cn = new ComponentName("com.xxsd.mobileassessment",
					"com.xxsd.mobileassessment.ui.SplashActivity");
			it.setComponent(cn);
			startActivity(it);
		} else if (installedPackage == 2) {
			ComponentName cn = new ComponentName("com.xxsd.assessment",
					"com.xxsd.assessment.ui.SplashActivity");
			it.setComponent(cn);
			startActivity(it);
		} else {
			// Only a positive button is set, so dismissing the dialog opens nothing.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.prompt_content)
					.setPositiveButton(R.string.exit_postive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("http://jxpgxt.nsa.gov.cn/app");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}

							}).create();
			dialog.show();
			}
		}

	/**
	 * 检查包是否存在
	 * 
	 * @return
	 */
	public int getPackages() {

		// Stops at the first matching package name in the installed list, so when both are
		// installed the result depends on that list's order. Stays 0 when neither is found.
		int installedPackage = 0;
		List<PackageInfo> pkgList = getPackageManager()
				.getInstalledPackages(0);
		for (int j = 0; j < pkgList.size(); j++) {
			PackageInfo pI = pkgList.get(j);

			String pagName = pI.packageName;
			if (pagName.equals("com.xxsd.mobileassessment")) {
				installedPackage=1;
				break;
			} else if (pagName.equals("com.xxsd.assessment")) {
				installedPackage=2;
				break;
			}
		}
		return installedPackage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_set: // 个人设置页面
			Intent it = new Intent(this, SetActivity.class);
			startActivity(it);
			break;
		case R.id.iv_release: // 意见发布页面
			Intent inten = new Intent(this, FeedbackActivity.class);
			inten.putExtra("name", this.getResources()
					.getString(R.string.item_post_message));
			startActivity(inten);
			break;
		case R.id.bottombar: // 关于技术支持页面
			Intent about = new Intent(this, AboutActivity.class);
			about.putExtra("name", this.getResources()
					.getString(R.string.technical_support));
			startActivity(about);
			break;

		default:
			break;
		}
	}

	/** 自定义初始化ViewPager适配器 **/
	class GirdPagerAdapter extends PagerAdapter {
		/**
		 * Countdown read by getItemPosition. Each refresh sets it to the page count, so the next
		 * that many lookups report POSITION_NONE and ViewPager destroys and re-creates those pages
		 * instead of keeping stale grids.
		 */
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged() {
			// Has to be set before super.notifyDataSetChanged(), because that call is what makes
			// ViewPager ask getItemPosition about each page.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return totalPageNum;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public int getItemPosition(Object object) {
			// Example: with 3 pages a refresh sets mChildCount to 3. The first three calls return
			// POSITION_NONE and count down to 0; later calls get the default POSITION_UNCHANGED.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Pages are keyed by their root view, which instantiateItem returns.
			return v == o;
		}

		// 为创建ViewPager提供数据
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Kept in a final local because the click listener's own position parameter hides the
			// page position.
			final int parentPosition = position;
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.ta_viewpager_gird, null);
			mGridView = (GridView) view.findViewById(R.id.gv_menu);
			// new 一个ViewPager显示对象 添加到自定义的ViewPager Adapter里面
			container.addView(view, 0);
			// Each page gets a new GridAdapter built from the full list plus this page's index and
			// the page count.
			gridAdapter = new GridAdapter(MainActivity.this, getlist,
					position, totalPageNum);
			mGridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();

			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onGridViewItemClick(position, parentPosition);
				}
			});
			return view;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; pages are always rebuilt from getlist.
			return null;
		}

	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same refresh as onStart, so a broadcast rebuilds every page.
			if (gridAdapter != null)
				gridAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 新建子线程去下载数据
	 */
	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// 1 when both downloads were started, 0 with no network, and -1 if starting them
			// threw. No onPostExecute is defined, so the value is not used.
			Integer result;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// Both calls only start asynchronous xUtils downloads whose callbacks run
					// later, so a result of 1 does not mean the data has arrived.
					downloadchat();
					downloadphoto();
					result = 1;
				} else {
					result = 0;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

	}

	/**
	 * 下载聊天记录
	 */
	public void downloadchat() {
		// The request sends the user's class id plus fixed id, count and type values; the response
		// is written to chat.json in the JSON directory.
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		params.addBodyParameter("id", "");
		params.addBodyParameter("count", "9999999");
		params.addBodyParameter("type", "2");
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"https://www.training-center.example/ta/device/chat.action",
						MyApp.ta_getJsonDir() + "/chat.json", params, false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// Existing Chat rows are deleted before parsing, so the table
								// holds only the downloaded set. A failed delete is only logged
								// and parsing still runs; a failed download changes nothing.
								DbUtils dbUtil = dbHelper.getDbUtils();
								try {
									dbUtil.deleteAll(Chat.class);
								} catch (DbException e1) {
									e1.printStackTrace();
								}
								parse.ParserChats(MyApp.ta_getJsonDir()
										+ "/chat.json", dbHelper);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}
						});
	}

	/**
	 * 下载图片
	 */
	public void downloadphoto() {
		final String path = MyApp.ta_getJsonDir() + "/photo.json";
		final String url = "https://www.training-center.example/ta/device/photo.action";
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		params.addBodyParameter("id", "");
		params.addBodyParameter("count", "9999999");
		params.addBodyParameter("type", "2");
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		// Same flow as downloadchat, but it also sends the user id and writes to photo.json. The
		// two false flags switch off resuming and renaming, so the file is written afresh at path.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, path,
				params, false, false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						DbUtils dbUtil = dbHelper.getDbUtils();
						try {
							dbUtil.deleteAll(Photo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						parse.parserPhotos(path, dbHelper);

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes this screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
