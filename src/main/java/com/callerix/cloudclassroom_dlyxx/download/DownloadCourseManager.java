/*
 * Runs the course download queue, keeping each course's place in it as a status row in the
 * database. downloadCourse acts as a toggle: it saves a row if none exists, then cancels an active
 * download, starts the course, or marks it WAIT while another counts as downloading. A STUDYCOURSE
 * without data.xml first fetches and unzips data.zip and then fetches its courseware file; other
 * courses fetch the courseware directly. The callbacks write status and progress to the row,
 * update any views registered in the static maps under the course_sco_id, and call onNewDownLoad
 * to start the first waiting row. Request handles go into the shared downloadHandlers map, so a
 * running download of either phase can be cancelled by id.
 */
package com.callerix.cloudclassroom_dlyxx.download;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.DownloadStatus;
import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Download_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.ZipUtil;
import com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar;
import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCourseManager
{

	/**
	 * Views and handles keyed by course_sco_id and shared by all instances; the callbacks look
	 * views up on each event and skip absent ones, so a course with no registered views still
	 * downloads.
	 */
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	public static Map<String, ImageView> datapbMaps = new HashMap<String, ImageView>();
	public static Map<String, TextView> tvMaps = new HashMap<String, TextView>();
	/**
	 * Holds the latest handle per course, from either the data.zip or the courseware request;
	 * downloadCourse cancels through it.
	 */
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();

	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;
	private Animation operatingAnim;

	/**
	 * Package-private, so instances are created only inside the download package.
	 */
	DownloadCourseManager(Context appContext)
	{
		dbHelper = MyDbHelper.getInstance(appContext);
		netWorkUtil = NetWorkUtil.getInstance(appContext);
		// Loaded once and reused for every data spinner; the linear interpolator keeps the spin at
		// a constant rate.
		operatingAnim = AnimationUtils.loadAnimation(appContext, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	/**
	 * Starts the first row returned by getWaitDownloadCourse. A row whose Course or Scorm record
	 * cannot be loaded is deleted and the method runs again, so each pass drops one unusable row
	 * until a usable one starts or none are left. A null or empty list does nothing.
	 */
	public void onNewDownLoad()
	{
		List<Download_Course> waitList = dbHelper.getWaitDownloadCourse();

		// 数据准备
		if (waitList != null && waitList.size() > 0)
		{
			String scoID = waitList.get(0).getCourse_sco_id();
			Course courseD = dbHelper.getCourseD(scoID);
			Scorm scormD = dbHelper.getScormD(scoID);
			if (courseD != null && scormD != null)
			{
				downloadVideo(courseD, scormD);
			} else
			{
				try
				{
					dbHelper.getDbUtils().delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", scoID));
				} catch (DbException e)
				{
					e.printStackTrace();
				}
				onNewDownLoad();
			}
		}
	}

	public void downloadCourse(String course_sco_id)
	{
		int downloadStatus = dbHelper.check_Download_Status(course_sco_id);
		int downloadCount = dbHelper.getDownloadingCourseCount();

		// -1 means there is no row yet. The new row is saved as NO_DOWNLOAD, but downloadStatus
		// stays -1 for the checks below. For example, if another course is downloading, -1 reaches
		// the last else and the row is marked WAIT; if none is, downloadVideo starts it at once.
		if (downloadStatus == -1)
		{
			Download_Course download_Course = new Download_Course();
			download_Course.setCourse_sco_id(course_sco_id);
			download_Course.setStatus(DownloadStatus.NO_DOWNLOAD);
			download_Course.setCreate_time(DateUtil.getCurrentTime());
			dbHelper.saveDownloadCourse(download_Course);
		}

		if (netWorkUtil.isNetworkAvailable())
		{

			// 下载状态
			if (downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.INIT)
			{
				HttpHandler<File> httpHandler = downloadHandlers.get(course_sco_id);
				if (httpHandler != null)
				{
					httpHandler.cancel();
					dbHelper.deleteCourseItem(course_sco_id);
				}
				onNewDownLoad();
			} else
			{
				downloadCount = dbHelper.getDownloadingCourseCount();
				Course courseD = dbHelper.getCourseD(course_sco_id);
				Scorm scormD = dbHelper.getScormD(course_sco_id);

				if (downloadCount >= 1) // 正在下载列表
				{
					// While another download runs, a WAIT or status-7 course leaves the queue. A
					// course at 4 or 6 (the values the courseware and data.zip failure callbacks
					// set) is queued as WAIT unless a fresh count shows none downloading, in which
					// case it starts. Any other status is queued as WAIT.
					if (downloadStatus == 7 || downloadStatus == DownloadStatus.WAIT)
					{
						dbHelper.deleteCourseItem(course_sco_id);
					} else
					{
						if (downloadStatus == 4 || downloadStatus == 6)
						{
							if (dbHelper.getDownloadingCourseCount() >= 1)
							{
								dbHelper.updateDownloadCourseStatus(course_sco_id, DownloadStatus.WAIT);
							} else
							{
								downloadVideo(courseD, scormD);
							}
						} else
						{
							dbHelper.updateDownloadCourseStatus(course_sco_id, DownloadStatus.WAIT);
						}

					}
				} else
				{
					// Nothing counts as downloading, so the course starts directly whatever its
					// earlier status.
					downloadVideo(courseD, scormD);
				}

			}

			if (MyApp.getHandler() != null)
			{
				// Message 100 goes to the app-wide handler after every change, and only when a
				// handler is set.
				MyApp.getHandler().sendEmptyMessage(100);
			}
		}
	}

	/**
	 * 文件是否存在
	 * 
	 * @param path
	 */
	public boolean fileIsExists(String path)
	{
		// Any exception from building or probing the File, such as the NullPointerException for a
		// null path, reports false instead of propagating.
		boolean flag = false;
		try
		{
			File f = new File(path);
			if (f.exists())
			{
				flag = true;
			}
		} catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * 下载视频
	 * 
	 * @param mCourse
	 * @param mScorm
	 */
	public void downloadVideo(final Course mCourse, final Scorm mScorm)
	{
		if (MyApp.getHandler() != null)
		{
			MyApp.getHandler().sendEmptyMessage(100);
		}
		HttpHandler<File> handler = null;

		int CourseWareType = mCourse.getCourseware_type();
		String courseNo = mCourse.getCourse_no();
		// Only the first segment of sco_url names the course folder and the URL part. For example,
		// "s01/index.html" gives "s01", so type 1 fetches <url>/<courseNo>/s01/1.mp4 into <course
		// dir>/1.mp4.
		String sco_url = mScorm.getSco_url().split("/")[0];

		HttpUtils http = new HttpUtils();

		boolean fileIsExists = fileIsExists(MyApp.getCoursePathDir(mCourse.getCourse_no(),
				mScorm.getSco_url().split("/")[0]) + "/data.xml");

		// After data.zip unzips, UnZipTask calls this method again, which re-checks data.xml
		// before picking a phase. Other course types skip the data step.
		if (!fileIsExists && mCourse.getCourseware_type() == CourseType.STUDYCOURSE)
		{// 是音频课程、并且data文件不存在则下载data.zip

			downloadDataZip(mCourse, mScorm);

		} else
		{// 直接下载课件

			// Set before the request so that downloadCourse sees the course as active and takes
			// its cancel branch.
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), DownloadStatus.DOWNLOADING);

			// Types 1, 2 and 3 fetch 1.mp4, 1.pdf or 1.mp3, and the true argument lets xUtils
			// resume a partial target file. Any other type sends no request, and the null handle
			// is still stored.
			if (CourseWareType == 1)
			{
				String target = MyApp.getCoursePathDir(courseNo, sco_url) + "/1.mp4";
				String url = mCourse.getUrl() + "/" + courseNo + "/" + mScorm.getSco_url().split("/")[0] + "/1.mp4";
				handler = http.download(HttpRequest.HttpMethod.GET, url, target, null, true, new VideoRequestCallBack(
						mCourse, mScorm));
			}
			if (CourseWareType == 2)
			{
				String target = MyApp.getCoursePathDir(courseNo, sco_url) + "/1.pdf";
				String url = mCourse.getUrl() + "/" + courseNo + "/" + mScorm.getSco_url().split("/")[0] + "/1.pdf";
				handler = http.download(HttpRequest.HttpMethod.GET, url, target, null, true, new VideoRequestCallBack(
						mCourse, mScorm));
			}
			if (CourseWareType == 3)
			{
				String target = MyApp.getCoursePathDir(courseNo, sco_url) + "/1.mp3";
				String url = mCourse.getUrl() + "/" + courseNo + "/" + mScorm.getSco_url().split("/")[0] + "/1.mp3";
				handler = http.download(HttpRequest.HttpMethod.GET, url, target, null, true, new VideoRequestCallBack(
						mCourse, mScorm));
			}
			// Replaces any data.zip handle, so a cancel reaches the phase now running.
			downloadHandlers.put(mScorm.getCourse_sco_id(), handler);
		}

	}

	public void downloadDataZip(final Course mCourse, final Scorm mScorm)
	{
		HttpUtils http = new HttpUtils();
		Download_Course downloadInfo = new Download_Course();
		downloadInfo.setCourse_sco_id(mScorm.getCourse_sco_id());

		String dataPath = MyApp.getDataSavePath(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]); // 获取路径

		File fDate = new File(dataPath);
		// The old data.zip is removed first so that resuming cannot continue from a stale file;
		// deleting a missing file just returns false.
		fDate.delete();

		// INIT marks the data phase, which downloadCourse treats as active and cancellable.
		dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), DownloadStatus.INIT);
		String url = mCourse.getUrl() + "/" + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0]
				+ "/data.zip";
		HttpHandler<File> handler = http.download(HttpRequest.HttpMethod.GET, url, dataPath, null, true,
				new DataRequestCallBack(mCourse, mScorm));
		downloadHandlers.put(mScorm.getCourse_sco_id(), handler);
	}

	/**
	 * Drives the data.zip phase: it shows the spinner, passes a good file to UnZipTask, and on
	 * failure records status 6 and advances the queue.
	 */
	private class DataRequestCallBack extends RequestCallBack<File>
	{
		private Course courseD;
		private Scorm scormD;

		public DataRequestCallBack(Course courseD, Scorm scormD)
		{
			this.courseD = courseD;
			this.scormD = scormD;
		}

		@Override
		public void onStart()
		{
			super.onStart();
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), DownloadStatus.INIT);

			// The spinner is shown only when a view is registered for this id.
			ImageView progressBar = datapbMaps.get(scormD.getCourse_sco_id());
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startAnimation(operatingAnim);
			}
			if (MyApp.getHandler() != null)
			{
				MyApp.getHandler().sendEmptyMessage(100);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo)
		{
			File file = responseInfo.result;
			// A 206 completes a resumed file.
			if ((responseInfo.statusCode == 200 || responseInfo.statusCode == 206) && file != null)
			{
				// A failed unzip shows a toast and is marked failed instead of starting the courseware.
				new UnZipTask(courseD, scormD).execute(file.getAbsolutePath());
			} else
			{
				// A bad status code or a missing file takes the same path as a network failure.
				onFailure(null, null);
			}

			if (MyApp.getHandler() != null)
			{
				MyApp.getHandler().sendEmptyMessage(100);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// Also called with null arguments from onSuccess and UnZipTask, so it must not read
			// error or msg.
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 6);
			if (MyApp.getHandler() != null)
			{
				MyApp.getHandler().sendEmptyMessage(100);
			}
			onNewDownLoad();
		}

	}

	/**
	 * Drives the courseware phase, writing progress and the final status to the row and updating
	 * any registered views.
	 */
	private class VideoRequestCallBack extends RequestCallBack<File>
	{
		private Course courseD;
		private Scorm scormD;

		/**
		 * Kept per request, so onLoading posts message 100 only on its first tick with a
		 * registered bar, not on every tick.
		 */
		private boolean isFirst = true;

		public VideoRequestCallBack(Course courseD, Scorm scormD)
		{
			this.courseD = courseD;
			this.scormD = scormD;
		}

		@Override
		public void onStart()
		{
			super.onStart();
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), DownloadStatus.DOWNLOADING);
			ImageView progressBar = datapbMaps.get(scormD.getCourse_sco_id());
			if (progressBar != null)
			{
				// The data phase is over, so its spinner is hidden.
				progressBar.setVisibility(View.GONE);
				progressBar.clearAnimation();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
			super.onLoading(total, current, isUploading);
			int progress = 0;
			// A zero or unknown total leaves progress at 0 and avoids dividing by zero. For
			// example, 500,000 of 2,000,000 gives 500,000 * 100 / 2,000,000 = 50; the long
			// multiply comes before the divide, so the integer division does not round small
			// ratios down to 0.
			if (total > 0)
			{
				progress = (int) (current * 100 / total);
			}
			RoundProgressBar progressBar = pbMaps.get(scormD.getCourse_sco_id());
			if (progressBar != null)
			{
				if (MyApp.getHandler() != null && isFirst)
				{
					isFirst = false;
					MyApp.getHandler().sendEmptyMessage(100);
				}
				progressBar.setProgress(progress);
				progressBar.setMax(100);
			}
			// Written on every tick so the list can show progress without the views; the row keeps
			// it as a fraction (0 to 1), which the list multiplies by 100.
			dbHelper.updateDownloadCourseProgress(scormD.getCourse_sco_id(), progress / 100f);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo)
		{
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), DownloadStatus.DOWNLOAD_COMPLETE);
			ImageView progressBar = datapbMaps.get(scormD.getCourse_sco_id());
			RoundProgressBar roundProgressBar = pbMaps.get(scormD.getCourse_sco_id());
			ImageView imageView = ivMaps.get(scormD.getCourse_sco_id());
			TextView tv = tvMaps.get(scormD.getCourse_sco_id());
			// The bar, icon and text views are used without their own null checks, so they must be
			// registered whenever the spinner is. The text then shows the size of the course
			// folder.
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
				progressBar.clearAnimation();

				roundProgressBar.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.download_del);
				long folderSize = FileUtil.getFolderSize(new File(MyApp.getCoursePathDir(courseD.getCourse_no(), scormD
						.getSco_url().split("/")[0])));
				tv.setText(FileUtil.getFormatSize(folderSize));

			}
			if (MyApp.getHandler() != null)
			{
				MyApp.getHandler().sendEmptyMessage(100);
			}
			// Finishing starts the next waiting course.
			onNewDownLoad();
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// Status 4 marks a failed courseware download; downloadCourse queues it again on the
			// next tap.
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 4);
			if (MyApp.getHandler() != null)
			{
				MyApp.getHandler().sendEmptyMessage(100);
			}
			onNewDownLoad();
		}

	}

	/**
	 * Unzips on a background thread; onPostExecute then continues on the main thread.
	 */
	private class UnZipTask extends AsyncTask<String, Void, Integer>
	{

		private Course courseD;
		private Scorm scormD;

		public UnZipTask(Course courseD, Scorm scormD)
		{
			this.courseD = courseD;
			this.scormD = scormD;
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			// 1 means ZipUtil.unZip returned normally; 0 means it threw any exception.
			int flag = 0;

			try
			{
				ZipUtil.unZip(params[0]);
				flag = 1;
			} catch (Exception e)
			{

				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// On success the flow goes back into downloadVideo, which re-checks data.xml before
			// choosing a phase.
			if (result == 1)
			{
				downloadVideo(courseD, scormD);
			} else
			{
				Toast.makeText(MyApp.getAppContext(), "下载数据文件出错", Toast.LENGTH_SHORT).show();
				// Marked and moved on like a failed data.zip download.
				new DataRequestCallBack(courseD, scormD).onFailure(null, null);
			}
		}
	}
}
