/*
 * Lists downloadable resources (materials, micro-courses or the sections of one course) with a
 * button on each row whose action follows the download status stored in MyDbHelper. getView reads
 * that status to draw the button. It then registers the row's progress ring and button in
 * MyApp.pbMaps and MyApp.ivMaps under the resource id, and wires two clicks: the button pauses,
 * deletes or starts a download, and the row opens the resource. Download callbacks and the pause
 * path find views through those shared maps rather than through the row that started them, so
 * updates land on whichever row last bound that id.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Resource;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.DownloadManager;
import com.callerix.training.download.DownloadHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.ui.CourseListActivity;
import com.callerix.training.ui.PdfActivity;
import com.callerix.training.ui.VideoViewActivity;
import com.callerix.training.util.BitmapHelp;
import com.callerix.training.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 资料或微课列表，每行带下载键：下载、暂停、继续、删除（状态见MyDbHelper：0 未下载，1 下载中，
 * 2 已暂停，3 已下载）。点击一行打开：PDF需先下载；视频已下载时播放本地文件，否则在线播放；
 * 含scorm分节的微课打开分节列表；在分节列表(CourseListActivity)中播放该节。
 */
public class DownloadCourseAdapter extends BaseAdapter {

	/**
	 * 进行中的下载，按资源id（DownloadManager放入，暂停时取消）
	 */
	public static Map<String, HttpHandler<File>> downloadHandlers = MyApp.downloadHandlers;

	/**
	 * Kept as an Activity because the constructor needs getApplication and open casts it to
	 * CourseListActivity.
	 */
	private Activity ctx;

	private List<Resource> list;

	/**
	 * true 全部资源；false 已下载列表，删除后从列表中移除
	 */
	private boolean online;

	/**
	 * true 微课，false 资料
	 */
	private boolean isCourse;

	/**
	 * true 为CourseListActivity中的分节列表
	 */
	private boolean isCourseList;

	private LayoutInflater mInflater;

	private MyDbHelper dbHelper;

	private NetWorkUtil netWorkUtil;

	private DownloadManager downloadManager;

	private BitmapUtils bitmapUtils;

	public DownloadCourseAdapter(Activity ctx, List<Resource> list, boolean online,
			boolean isCourse, boolean isCourseList) {
		this.ctx = ctx;
		this.list = list;
		this.online = online;
		this.isCourse = isCourse;
		this.isCourseList = isCourseList;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The placeholders for BitmapUtils are set here, before any row is displayed.
		dbHelper = MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx, (MyApp) ctx.getApplication());
		downloadManager = DownloadHelper.getDownloadManager(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_default_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_default_image);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次新建一行，下载回调通过pbMaps/ivMaps找到当前显示该资源的视图
		View view = mInflater.inflate(R.layout.ta_item_download, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		RoundProgressBar rpb = (RoundProgressBar) view.findViewById(R.id.rpb);
		ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);

		// position and res are final because the click listeners capture them. position is the
		// index at bind time, and delete later uses it to remove the row.
		final Resource res = list.get(position);
		tv_title.setText(res.getTitle());
		if (isCourseList) {
			// 分节只有名称
			iv_icon.setVisibility(View.GONE);
			tv_info.setVisibility(View.GONE);
		} else if (isCourse) {
			bitmapUtils.display(iv_icon, res.getLogo());
			// scorm分节没有讲师
			tv_info.setText(res.getLecturer() == null ? "" : String.format(ctx.getString(R.string.tv_lecturer), res.getLecturer()));
		} else {
			bitmapUtils.display(iv_icon, res.getIcon());
			tv_info.setText(res.getLecturer() + "  " + res.getSize() + "  " + res.getCreate_time());
		}

		// A later getView for the same id overwrites these entries, so only the newest row for a
		// resource receives progress and status updates.
		MyApp.pbMaps.put(res.getId(), rpb);
		MyApp.ivMaps.put(res.getId(), iv_down);
		// The initial button state comes from the database, not from any handler held in memory.
		setStatus(dbHelper.getDownloadStatus(res.getId()), iv_down, rpb);

		view.findViewById(R.id.rl_pb).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Status is read again at click time instead of being captured at bind time,
				// because a download may have finished or failed since the row was drawn.
				switch (dbHelper.getDownloadStatus(res.getId())) {
				case 1:
					// 暂停：取消请求，已下载的部分留待继续
					HttpHandler<File> handler = downloadHandlers.remove(res.getId());
					// When no handler is registered, nothing is cancelled, but the status still
					// becomes 2 so the button offers to continue.
					if (handler != null) {
						handler.cancel();
					}
					dbHelper.updateDownloadStatus(res.getId(), 2);
					setStatus(2, MyApp.ivMaps.get(res.getId()), MyApp.pbMaps.get(res.getId()));
					break;
				case 3:
					delete(res, position);
					break;
				default:
					// 开始，或从断点继续
					if (netWorkUtil.isNetworkAvailable()) {
						download(res);
					} else {
						UIs.showToast(ctx, R.string.network_not_available);
					}
					break;
				}
			}
		});

		// A tap anywhere else on the row opens the resource; the download area has its own
		// listener.
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				open(res, position);
			}
		});
		return view;
	}

	/**
	 * online and isCourse are replaced along with the list, while isCourseList keeps its
	 * constructor value.
	 */
	public void setList(List<Resource> list, boolean online, boolean isCourse) {
		this.list = list;
		this.online = online;
		this.isCourse = isCourse;
		notifyDataSetChanged();
	}

	/**
	 * 下载键的图标：1 暂停键和进度环，2 继续键，3 删除键，其他为下载键
	 */
	private void setStatus(int status, ImageView iv_down, RoundProgressBar rpb) {
		// Only status 1 shows the ring. Every other state hides it, so no percentage stays visible
		// on a paused, finished or new row.
		switch (status) {
		case 1:
			iv_down.setImageResource(R.drawable.btn_pause_blue);
			rpb.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_down.setImageResource(R.drawable.download_wait);
			rpb.setVisibility(View.GONE);
			break;
		case 3:
			iv_down.setImageResource(R.drawable.download_del);
			rpb.setVisibility(View.GONE);
			break;
		default:
			iv_down.setImageResource(R.drawable.download_normal);
			rpb.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hands the resource to DownloadManager with callbacks that find the row by id through the
	 * shared maps. It then resets the ring to 0 and switches the icon to pause.
	 */
	private void download(Resource res) {
		final String id = res.getId();
		downloadManager.downloadResource(res, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// total is 0 or less when the length is unknown, and skipping that case avoids
				// dividing by zero. Example: total 2000 and current 500 give 500*100/2000 = 25
				// percent. Dividing first would give 500/2000 = 0 until the download completed.
				if (total > 0) {
					RoundProgressBar rpb = MyApp.pbMaps.get(id);
					rpb.setMax(100);
					rpb.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The handler is removed first, so a later click finds nothing to cancel. Status 3
				// turns the button into delete.
				downloadHandlers.remove(id);
				dbHelper.updateDownloadStatus(id, 3);
				setStatus(3, MyApp.ivMaps.get(id), MyApp.pbMaps.get(id));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 失败按暂停处理，可以继续下载
				downloadHandlers.remove(id);
				dbHelper.updateDownloadStatus(id, 2);
				setStatus(2, MyApp.ivMaps.get(id), MyApp.pbMaps.get(id));
				UIs.showToast(ctx, R.string.download_err);
			}
		});
		MyApp.pbMaps.get(id).setProgress(0);
		setStatus(1, MyApp.ivMaps.get(id), MyApp.pbMaps.get(id));
	}

	/**
	 * 确认后删除已下载的文件，状态回到未下载
	 */
	private void delete(final Resource res, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.multimedia_surelogout);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The path is the resource directory plus the file name, the same path open uses
				// for local playback. The status returns to 0 whether or not a file was removed.
				new File(MyApp.ta_getResourceDir() + "/" + res.getFile_name()).delete();
				dbHelper.updateDownloadStatus(res.getId(), 0);
				// In the downloaded-only list the row disappears. In the full list it stays and
				// redraws with the download icon. The position used is the one captured when the
				// row was bound.
				if (!online) {
					list.remove(position);
				}
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void open(Resource res, int position) {
		// In the section list the host activity plays the section by index. ctx must be a
		// CourseListActivity here, or the cast throws.
		if (isCourseList) {
			((CourseListActivity) ctx).PlayVideo(position);
			return;
		}
		// Only status 3 counts as downloaded. A paused, partial file counts as not downloaded, so
		// a video then plays from its URL.
		boolean downloaded = dbHelper.getDownloadStatus(res.getId()) == 3;
		String localPath = MyApp.ta_getResourceDir() + "/" + res.getFile_name();
		Intent intent;
		// A course with is_child 1 opens its section list and passes its own id as the category.
		// This check runs before the pdf test, so it takes precedence.
		if (isCourse && res.getIs_child() == 1) {
			// 微课的scorm分节以微课id为分类
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("category", res.getId());
		} else if ("pdf".equals(res.getType())) {
			// PDFs open only from the local file, and PdfActivity receives just the file name.
			if (!downloaded) {
				UIs.showToast(ctx, "请先下载");
				return;
			}
			intent = new Intent(ctx, PdfActivity.class);
			intent.putExtra("name", res.getFile_name());
		} else {
			intent = new Intent(ctx, VideoViewActivity.class);
			intent.putExtra("id", res.getId());
			// VideoViewActivity receives the id plus the local path when the file is downloaded,
			// or the remote URL otherwise.
			intent.putExtra("url", downloaded ? localPath : res.getUrl());
		}
		ctx.startActivity(intent);
	}
}
