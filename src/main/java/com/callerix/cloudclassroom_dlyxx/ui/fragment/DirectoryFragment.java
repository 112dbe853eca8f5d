/*
 * Shows a course's table of contents as an expandable list that is always fully expanded, plus a
 * strip giving downloaded size and free storage with a delete action. The host must be
 * CourseDetailActivity: onCreate copies its course fields, and the touch listeners call back into
 * it to show the title. The group and child rows come from Scorm records in the local database. In
 * onCreateView the fragment registers its handler with the app, so message 100 refreshes the list
 * and the size strip. updateDate refreshes the whole panel when groupPosition is -1, or forwards a
 * single child position to the adapter.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.ELVCourseAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Directory;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.view.CustomExpandableListView;
import com.callerix.training.MyApp;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {
	private CustomExpandableListView elvList;
	private List<Directory> elist = new ArrayList<Directory>();
	public Course mCourse;
	private ELVCourseAdapter elvAdapter;
	private LinearLayout rl_downLoadCourse;
	private TextView tv_delete, tv_downloaded;
	private String avail;
	private LayoutInflater mInflater;
	private String course_no;
	private int courseware_type;
	private CourseDetailActivity parentActivity;
	private ScrollView mScrollView;
	private long folderSize;
	private long availSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		// The cast throws if the fragment is attached to any other activity.
		parentActivity = (CourseDetailActivity) getActivity();
		mCourse = parentActivity.mCourse;
		course_no = parentActivity.course_no;
		courseware_type = parentActivity.courseware_type;
		app = (MyApp) ctx.getApplication();
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_directory, null);
		// Lets code holding the app object send message 100 to the handler below, which redraws
		// the list and sizes.
		app.setHandler(handler);
		// This replaces the course copied in onCreate with the app-wide one, and every query below
		// uses it.
		mCourse = MyApp.getmCourse();
		elvList = (CustomExpandableListView) view.findViewById(R.id.elv_list);
		rl_downLoadCourse = (LinearLayout) view
				.findViewById(R.id.rl_downLoadCourse);
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		tv_downloaded = (TextView) view.findViewById(R.id.tv_downloaded);
		mScrollView = (ScrollView) view.findViewById(R.id.sco_dir);

		showDownloadSize();

		List<Scorm> list = dbHelper.getScrom(mCourse.getId());

		elist = new ArrayList<Directory>();
		// Only Scorm rows of type 1 become groups, each with the children looked up by its sco_id.
		// Rows of other types are not shown at the top level.
		for (int i = 0; i < list.size(); i++) {
			Scorm mScorm = list.get(i);
			Directory directory = new Directory();
			if (mScorm.getType() == 1) {
				directory.setmScorm(mScorm);
				List<Scorm> childScorms = dbHelper.getChildScrom(mScorm.getSco_id());
				directory.setmScorms(childScorms);
				elist.add(directory);
			}
		}
		initListData();

		elvList.setOnTouchListener(new TouchListenerImpl());
		elvList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// istop is true only while the first visible flat item is position 0. The
				// ScrollView listener needs this before it shows the title.
				if (firstVisibleItem >= 1) {
					istop = false;
				} else {
					istop = true;
				}
			}
		});

		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			private int y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					y = (int) event.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					int y2 = (int) event.getY();
					int scrollY = v.getScrollY();

					// The title appears only when the ScrollView is at its top, the finger has
					// moved down more than 10 px since ACTION_DOWN (for example from 100 to 115),
					// and the course is a single video. Returning false keeps normal scrolling.
					if (scrollY == 0 && y2 - y > 10
							&& courseware_type == CourseType.SINGLEVIDEO && istop) {
						parentActivity.showTitle();
					}
					break;
				}
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * 初始化：列表
	 */
	private void initListData() {
		elvAdapter = new ELVCourseAdapter(parentActivity, ctx, DirectoryFragment.this,
				mInflater, elist, course_no);
		elvList.setAdapter(elvAdapter);
		// Right after setAdapter every group is collapsed, so the flat item count equals the
		// number of groups.
		int groupCount = elvList.getCount();
		for (int i = 0; i < groupCount; i++) {
			elvList.expandGroup(i);
		}
		elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the groups expanded above can never be
				// collapsed.
				return true;
			}
		});
	}

	/**
	 * 获得可用空间大小
	 */
	public void getFreeSpace() {

		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		// Both factors are long, so the product doesn't overflow. For example, 1000 free blocks of
		// 4096 bytes gives 4,096,000 bytes.
		availSize = availaBlock * blocSize;
		avail = Formatter.formatFileSize(context, availSize);// Formatter.formatFileSize()方法的作用是把Long类型转换成大小
		String courseDir = MyApp.getCourseDir(mCourse.getCourse_no());
		File folder = new File(courseDir);
		// This measures only this course's own folder, which is what the status text reports as
		// downloaded.
		folderSize = FileUtil.getFolderSize(folder);
	}

	/**
	 * 显示占用空间大小
	 */
	public void showDownloadSize() {
		getFreeSpace();
		boolean userCourseHave = dbHelper.isUserCourseHave(mCourse.getId());
		// The strip is hidden for courses not in the user's list and for web courses, which have
		// no local files.
		if (!userCourseHave || courseware_type == CourseType.WEBCOURSE) {
			rl_downLoadCourse.setVisibility(View.GONE);
		} else {
			rl_downLoadCourse.setVisibility(View.VISIBLE);

			// When downloaded, delete is shown in blue and wired to a confirmation dialog.
			// Otherwise it is grey and not clickable.
			boolean downLoad = dbHelper.getDownLoad(mCourse.getId());

			if (downLoad) {
				tv_downloaded.setText("本课程已下载"
						+ FileUtil.getFormatSize(folderSize) + "," + "可用空间"
						+ avail);
				tv_delete.setTextColor(Color.BLUE);
				tv_delete.setClickable(true);
				tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ctx);
						builder.setMessage("是否确定删除？")
								.setCancelable(false)
								.setPositiveButton(
										ctx.getResources().getString(
												R.string.sure),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The video is paused and every running download for
												// the course's Scorm items is cancelled, looked up
												// by course_sco_id. Only then are the database rows
												// and the course folder removed, so no transfer is
												// left writing into the deleted folder.
												parentActivity.onVideoPause();
												List<Scorm> scormList = dbHelper
														.getScormList(mCourse
																.getId());
												for (int i = 0; i < scormList
														.size(); i++) {
													HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
															.get(scormList.get(
																	i)
																	.getCourse_sco_id());
													if (httpHandler != null) {
														httpHandler.cancel();
													}
												}
												downloadManager
														.onNewDownLoad();
												dbHelper.deleteCourse(
														mCourse.getId(),
														mCourse.getCourse_no());
												FileUtil.delete(new File(
														MyApp.getCourseDir(mCourse
																.getCourse_no())));
												// Reuses the free space measured at the last
												// showDownloadSize call. It is not measured again
												// after the delete.
												tv_downloaded
														.setText("本课程已下载0MB,"
																+ "可用空间"
																+ avail);
												elvAdapter
														.notifyDataSetChanged();
											}
										})
								.setNegativeButton(
										ctx.getResources().getString(
												R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						builder.show();
					}
				});
			} else {
				tv_downloaded.setText("本课程已下载0MB,可用空间" + avail);
				tv_delete.setTextColor(Color.GRAY);
				tv_delete.setClickable(false);
			}
		}
	}

	/**
	 * groupPosition -1 means a whole-course change, and any value above -1 targets one child row.
	 * Lower values, or a call before the adapter exists, do nothing.
	 */
	public void updateDate(boolean courseDelete, int groupPosition,
			int childPosition) {
		if (elvAdapter != null) {
			if (groupPosition == -1) {
				elvAdapter.notifyDataSetChanged();
				showDownloadSize();
				// This overrides the visibility that showDownloadSize just set: a deleted course
				// or a web course hides the strip. Otherwise the strip is shown and reset to zero
				// downloaded with the freshly measured free space.
				if (courseDelete || courseware_type == CourseType.WEBCOURSE) {
					rl_downLoadCourse.setVisibility(View.GONE);
				} else if (!courseDelete) {
					rl_downLoadCourse.setVisibility(View.VISIBLE);
					tv_downloaded.setText("本课程已下载0MB," + "可用空间" + avail);
				} else {
					rl_downLoadCourse.setVisibility(View.GONE);
				}
			} else if (groupPosition > -1) {
				elvAdapter.onsetPosition(groupPosition, childPosition);
			}
		}
	}

	/**
	 * Same pull-down gesture as the ScrollView listener, but here v is the list and the istop
	 * check is not required.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		private int y;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				y = (int) event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int y2 = (int) event.getY();
				int scrollY = v.getScrollY();

				if (scrollY == 0 && y2 - y > 10
						&& courseware_type == CourseType.SINGLEVIDEO) {
					parentActivity.showTitle();
				}
				break;
			}
			}
			return false;
		}
	}

	/**
	 * Starts true because a new list is scrolled to its first item.
	 */
	boolean istop = true;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Message codes other than 100 are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				elvAdapter.notifyDataSetChanged();
				showDownloadSize();
				break;
			default:
				break;
			}
		}
	};

}
