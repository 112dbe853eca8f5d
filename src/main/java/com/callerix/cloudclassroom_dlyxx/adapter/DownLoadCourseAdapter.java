/*
 * Lists teaching resources with a per-row download button and runs a one-at-a-time download queue
 * whose state is kept in the database and read through dbHelper.getDownloadStatus. A click stores
 * a record with status 2; when the shared handler map is empty, startNext takes the first waiting
 * record and hands it to DownloadManager. Its callbacks write progress and status back to the
 * database and update the row's progress ring and icon through the id-keyed view maps in MyApp. On
 * success or failure they then start the next waiting item. Status is re-read from the database on
 * every bind and click, so the database, not the Resource objects, decides what each row shows.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Download_resource;
import com.callerix.cloudclassroom_dlyxx.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadManager;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.PDFActivity;
import com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 教学资源列表（在线 / 已下载）。下载记录在 download_resource：1 下载中，2 等待，3 完成；
 * 一次下载一个，完成后接着下载等待的。已下载的点击用 PDFActivity 打开。
 */
public class DownLoadCourseAdapter extends BaseAdapter {
	/** 每个资料的下载任务（即 MyApp.downloadHandlers_r），由 DownloadManager 放入 */
	public static Map<String, HttpHandler<File>> downloadHandlers = MyApp.downloadHandlers_r;
	private Activity ctx;
	private List<Resource> list;
	/**
	 * When false, the list shows only downloaded items, so deleting a file also removes its row.
	 */
	private boolean isonLine = true;
	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;
	private DownloadManager downloadManager;

	public DownLoadCourseAdapter(Activity ctx, List<Resource> list) {
		this.ctx = ctx;
		this.list = list;
		dbHelper = MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);
		downloadManager = DownloadHelper.getDownloadManager(ctx);
	}

	/**
	 * Replaces the list and switches between the online view and the downloaded view.
	 */
	public void setData(List<Resource> list, boolean isonLine) {
		this.list = list;
		this.isonLine = isonLine;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次新建行，下载回调按资料 id 更新屏幕上的那一行（MyApp.pbMaps_r / ivMaps_r）
		View view = LayoutInflater.from(ctx).inflate(R.layout.item_resource, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		RoundProgressBar rpb = (RoundProgressBar) view.findViewById(R.id.rpb);
		ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		final Resource resource = list.get(position);
		tv_title.setText(resource.getTitle());
		tv_size.setText(resource.getSize() + "  " + resource.getCreate_time());
		// Registers this row's progress ring and icon under the resource id, so download callbacks
		// that run after this call can reach the row on screen; a later bind of the same id
		// overwrites the entry.
		MyApp.pbMaps_r.put(resource.getId(), rpb);
		MyApp.ivMaps_r.put(resource.getId(), iv_down);
		int status = dbHelper.getDownloadStatus(resource.getId());
		// The ring is shown only while downloading (status 1); setMax(100) matches the percentage
		// computed in onLoading.
		rpb.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		rpb.setMax(100);
		// Any status other than 1, 2 or 3 falls to the normal download icon.
		if (status == 3) {
			iv_down.setImageResource(R.drawable.download_del);
		} else if (status == 1 || status == 2) {
			iv_down.setImageResource(R.drawable.download_wait);
		} else {
			iv_down.setImageResource(R.drawable.download_normal);
		}
		// The button area handles all four states through onDownClick, while the row click below
		// only opens finished files or starts a download for status 0.
		view.findViewById(R.id.rl_pb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownClick(resource);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read again at click time because the value seen at bind time may have
				// changed after a download finished or failed.
				int status = dbHelper.getDownloadStatus(resource.getId());
				if (status == 3) {
					Intent intent = new Intent(ctx, PDFActivity.class);
					// The file name comes from the resource URL, the same name getPath uses when
					// building the saved path.
					intent.putExtra("type", 0);
					intent.putExtra("name", FileUtil.getFileName(resource.getUrl()));
					ctx.startActivity(intent);
				} else if (status == 0) {
					onDownClick(resource);
				}
			}
		});
		return view;
	}

	/**
	 * 下载键：未下载的排队，等待中的取消，下载中的停止，已下载的删除
	 */
	private void onDownClick(final Resource resource) {
		String id = resource.getId();
		switch (dbHelper.getDownloadStatus(id)) {
		case 1:
			// Cancelling and removing the running handler empties the map, so a later queue click
			// sees no running download; the partial file is deleted and the next waiting item
			// starts.
			HttpHandler<File> handler = downloadHandlers.remove(id);
			if (handler != null) {
				handler.cancel();
			}
			dbHelper.deleteResource(id);
			new File(getPath(resource)).delete();
			startNext();
			break;
		case 2:
			// A waiting item has no running handler, so dropping its record is enough.
			dbHelper.deleteResource(id);
			break;
		case 3:
			// A finished file is deleted only after confirmation; the dialog's handler refreshes
			// the list itself, so this case returns instead of reaching the notifyDataSetChanged
			// at the end.
			new AlertDialog.Builder(ctx).setMessage("删除该下载内容").setCancelable(false)
					.setPositiveButton(ctx.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dbHelper.deleteResource(resource.getId());
							new File(getPath(resource)).delete();
							if (!isonLine) {
								list.remove(resource);
							}
							notifyDataSetChanged();
						}
					}).setNegativeButton(ctx.getResources().getString(R.string.cancel), null).show();
			return;
		default:
			// Any other status queues the resource, but only while the network is available.
			if (!netWorkUtil.isNetworkAvailable()) {
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
				return;
			}
			Download_resource download = new Download_resource();
			download.setResource_id(id);
			// New records start as waiting (2) with the current time.
			download.setStatus(2);
			download.setCreate_time(DateUtil.getCurrentTime());
			dbHelper.saveDownloadResource(download);
			// 没有正在进行的下载时立即开始
			if (downloadHandlers.isEmpty()) {
				startNext();
			}
			break;
		}
		// Redraws so the icons follow the changed status.
		notifyDataSetChanged();
	}

	// 下载等待中最早的一个
	private void startNext() {
		// Returns when nothing waits, which ends the chain of startNext calls made from the
		// callbacks.
		List<Download_resource> waits = dbHelper.getWaitDownload();
		if (waits == null || waits.isEmpty()) {
			return;
		}
		final String id = waits.get(0).getResource_id();
		// Progress and completion for this id are written back through the callbacks below, and
		// each callback removes the id's handler from downloadHandlers.
		downloadManager.downloadResource(dbHelper.getmResource(id), new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The check on total avoids dividing by zero when the size is unknown; for example
				// 512 of 2048 bytes gives 25.
				if (total > 0) {
					int progress = (int) (current * 100 / total);
					dbHelper.updateDownloadProgress(id, progress);
					RoundProgressBar rpb = MyApp.pbMaps_r.get(id);
					if (rpb != null) {
						rpb.setVisibility(View.VISIBLE);
						rpb.setProgress(progress);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloadHandlers.remove(id);
				// Status 3 makes later binds show the delete icon and lets a row click open the
				// file.
				dbHelper.updateDownloadStatus(id, 3);
				RoundProgressBar rpb = MyApp.pbMaps_r.get(id);
				if (rpb != null) {
					rpb.setVisibility(View.GONE);
				}
				ImageView iv = MyApp.ivMaps_r.get(id);
				if (iv != null) {
					iv.setImageResource(R.drawable.download_del);
				}
				// Each finishing callback calls startNext, so the queue drains one item at a time.
				startNext();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				downloadHandlers.remove(id);
				// A failed download loses its record entirely, so after the redraw the row is back
				// in the not-downloaded state.
				dbHelper.deleteResource(id);
				UIs.showToast(ctx, R.string.download_err, Toast.LENGTH_SHORT);
				notifyDataSetChanged();
				startNext();
			}
		});
	}

	// 与 DownloadManager 的保存位置相同
	private String getPath(Resource resource) {
		return MyApp.ccr_getResourceDir() + "/" + FileUtil.getFileName(resource.getUrl());
	}
}
