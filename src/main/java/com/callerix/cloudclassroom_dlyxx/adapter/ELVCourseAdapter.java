/*
 * Feeds an expandable list of course chapters, where each Directory group carries its own Scorm
 * plus an optional list of child Scorms. It also wires each row's download control and its body
 * click. Every group or child row is inflated fresh, and its progress ring, button icon, size
 * label and spinner image are registered in the static maps of DownloadCourseManager, keyed by
 * course_sco_id, so download code can update the row currently on screen. getGroupView stores the
 * group's Course in scoCourse and its type in courseware_type, and child rows and all click
 * handlers read those shared fields. Body clicks open content by courseware_type: video through
 * the host activity, PDF through PDFActivity, split courses through StudyCourseActivity (after
 * fetching and unzipping data.zip when needed), and web courses through WebVideoActivity.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.DownloadStatus;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Directory;
import com.callerix.cloudclassroom_dlyxx.bean.Download_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseService;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.tools.ZipUtil;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.PDFActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_dlyxx.ui.WebVideoActivity;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ELVCourseAdapter extends BaseExpandableListAdapter {
	/**
	 * Context used for inflating colours, showing toasts, building dialogs and starting
	 * activities.
	 */
	private Activity ctx;
	/**
	 * Host screen; this adapter calls its PlayVideo, onVideoPause and dialog_loading.
	 */
	private CourseDetailActivity activity;
	private LayoutInflater inflater;
	private List<Directory> list;
	/**
	 * Selected row for highlighting: groupIndex is the group, and childIndex is the child or -1
	 * when the group row itself is selected.
	 */
	private int groupIndex = 0;
	private int childIndex = -1;
	private DirectoryFragment fragment;
	// 当前课程的课件类型
	private int courseware_type;
	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;
	private DownloadCourseManager downloadManager;
	private String courseNo;
	/**
	 * Kept in a field rather than a local so UnZipTask.onPostExecute can start the
	 * StudyCourseActivity intent that ItemViewSplit built before the download and unzip ran.
	 */
	private Intent intent;
	/**
	 * The five maps below are the shared static maps owned by DownloadCourseManager; this adapter
	 * only writes row views into them and reads download handlers from them.
	 */
	private Map<String, HttpHandler<File>> handlerMap;
	private Map<String, RoundProgressBar> pbMaps;
	private Map<String, ImageView> ivMaps;
	public Map<String, ImageView> datapbMaps;
	public Map<String, TextView> tvMaps;
	/**
	 * Rotation loaded from R.anim.tip with a linear interpolator, run on the spinner image while a
	 * row is in status 2 and online.
	 */
	private Animation operatingAnim;
	/**
	 * Course of the group most recently bound in getGroupView; child rows, size lookups and
	 * launched activities all use it.
	 */
	private Course scoCourse;

	/**
	 * Takes the list by reference, so callers that change it must call notifyDataSetChanged.
	 */
	public ELVCourseAdapter(CourseDetailActivity activity, Activity ctx,
			DirectoryFragment directoryFragment, LayoutInflater mInflater,
			List<Directory> elist, String course_no) {
		this.ctx = ctx;
		this.activity = activity;
		this.inflater = mInflater;
		this.list = elist;
		this.fragment = directoryFragment;
		this.courseNo = course_no;
		operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip);
		// 使用ImageView显示动画
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		dbHelper = MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
		handlerMap = DownloadCourseManager.downloadHandlers;
		pbMaps = DownloadCourseManager.pbMaps;
		ivMaps = DownloadCourseManager.ivMaps;
		tvMaps = DownloadCourseManager.tvMaps;
		datapbMaps = DownloadCourseManager.datapbMaps;
		// Initial selection: if the first group has children, child (0, 0) starts selected;
		// otherwise childIndex stays -1 and group 0's own row is the selection.
		if (list.size() > 0) {
			if (list.get(0).getmScorms() != null && list.get(0).getmScorms().size() > 0)
				childIndex = 0;
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is what hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children, so such a group shows no children.
		List<Scorm> getmScorms = list.get(groupPosition).getmScorms();
		return getmScorms != null ? getmScorms.size() : 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, which is why putViewToMap
		// re-registers this row's views on every bind.
		View view = inflater.inflate(R.layout.item_child, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_id = (TextView) view.findViewById(R.id.id);
		RelativeLayout rl_pb = (RelativeLayout) view.findViewById(R.id.rl_pb);
		RoundProgressBar rPb = (RoundProgressBar) view.findViewById(R.id.rpb);
		ImageView pb = (ImageView) view.findViewById(R.id.pb);
		final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);

		final Scorm mChildScrom = (Scorm) getChild(groupPosition, childPosition);
		if (mChildScrom != null) {
			String child_name = mChildScrom.getSco_name();
			tv.setText(child_name);
			tv_id.setText((childPosition + 1) + "");
		}

		// Download state is read from the database on each bind, so the row reflects the latest
		// recorded status.
		int downloadStatus = dbHelper.DownloadStatus(mChildScrom
				.getCourse_sco_id());
		// For a finished download the size shown is that of the folder named by the first segment
		// of sco_url. For example, "u1/index.html" measures the "u1" folder under the course
		// directory of scoCourse, which is set by an earlier getGroupView call.
		if (downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
			File dir = new File(
					MyApp.getCoursePathDir(scoCourse.getCourse_no(),
							mChildScrom.getSco_url().split("/")[0]));
			long folderSize = FileUtil.getFolderSize(dir);
			tv_size.setText(FileUtil.getFormatSize(folderSize));
		} else {
			tv_size.setText("");
		}
		// Highlighting applies only to single-video courses. The test reads courseware_type before
		// it is reassigned below, so it uses the value left by the previous bind.
		if (groupIndex == groupPosition && childIndex == childPosition
				&& courseware_type == CourseType.SINGLEVIDEO) {
			tv.setTextColor(ctx.getResources().getColor(R.color.single_check));
			tv_id.setTextColor(ctx.getResources().getColor(R.color.single_check));
		} else {
			tv_id.setTextColor(ctx.getResources().getColor(R.color.single_nocheck));
			tv.setTextColor(ctx.getResources().getColor(R.color.single_nocheck));
		}
		// courseware_type is overwritten with this child's own course type; later rows and this
		// row's click handlers read the overwritten field.
		Course ScoCourse = dbHelper.findCourseById(mChildScrom.getCourse_id());
		courseware_type = ScoCourse.getCourseware_type();
		setButtonStatus(mChildScrom.getCourse_sco_id(), iv_down, rPb, pb);
		putViewToMap(mChildScrom.getCourse_sco_id(), rPb, iv_down, tv_size, pb);
		// Enrollment decides whether the download control and size label appear at all; web
		// courses hide them even when enrolled.
		final boolean userCourseHave = dbHelper.isUserCourseHave(mChildScrom
				.getCourse_id());
		if (userCourseHave) {
			if (courseware_type != CourseType.WEBCOURSE) {
				rl_pb.setVisibility(View.VISIBLE);
				tv_size.setVisibility(View.VISIBLE);
			} else {
				rl_pb.setVisibility(View.GONE);
				tv_size.setVisibility(View.GONE);
			}
			if (downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
				File dir = new File(
						MyApp.getCoursePathDir(scoCourse.getCourse_no(),
								mChildScrom.getSco_url().split("/")[0]));
				long folderSize = FileUtil.getFolderSize(dir);
				tv_size.setText(FileUtil.getFormatSize(folderSize));
			}

			// Status values acted on here: 1, which setButtonStatus marks as waiting, just removes
			// the record; 2 and 3 cancel the running handler; 5 asks to delete downloaded files; 7
			// removes the record. Any other value starts a download if the network is up.
			rl_pb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// courseNo is refreshed before acting so deletedownload builds the folder path
					// under this course.
					courseNo = scoCourse.getCourse_no();
					int downloadStatus = dbHelper.DownloadStatus(mChildScrom
							.getCourse_sco_id());
					switch (downloadStatus) {
					case 1:
						dbHelper.deleteCourseItem(mChildScrom.getCourse_sco_id());
						notifyDataSetChanged();
						break;
					case 2:
					case 3:
						HttpHandler<File> httpHandler = handlerMap.get(mChildScrom
								.getCourse_sco_id());
						// The record is deleted only when a handler is registered. The list is
						// redrawn and the manager is told to start its next download in either
						// case.
						if (httpHandler != null) {
							httpHandler.cancel();
							dbHelper.deleteCourseItem(mChildScrom
									.getCourse_sco_id());
						}
						notifyDataSetChanged();
						downloadManager.onNewDownLoad();
						break;
					case 5:
						deletedownload(mChildScrom);
						break;
					case 7:
						dbHelper.deleteCourseItem(mChildScrom.getCourse_sco_id());
						notifyDataSetChanged();
						break;
					default:
						if (netWorkUtil.isNetworkAvailable()) {
							downloadManager.downloadCourse(mChildScrom
									.getCourse_sco_id());
						} else {
							UIs.showToast(ctx, R.string.network_not_available,
									Toast.LENGTH_SHORT);
						}
						break;
					}
				}
			});
		} else {
			rl_pb.setVisibility(View.GONE);
			tv_size.setVisibility(View.GONE);
		}
		View ll_view = view.findViewById(R.id.ll_View);
		// State is re-read from the database at click time, so it reflects changes made since the
		// row was drawn.
		ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean userCourseHave = dbHelper.isUserCourseHave(mChildScrom
						.getCourse_id());
				boolean downloadHave = dbHelper.isDownloadHave(mChildScrom
						.getCourse_sco_id());
				int downloadStatus = dbHelper.DownloadStatus(mChildScrom
						.getCourse_sco_id());
				if (userCourseHave) {
					// The switch uses the shared courseware_type field as it stands at click time.
					switch (courseware_type) {
					case CourseType.SINGLEVIDEO:
						itemViewsingle(downloadHave, groupPosition,
								childPosition, mChildScrom);
						break;
					case CourseType.PDFCOURSE:
						// A PDF opens only once fully downloaded; otherwise the click starts its
						// download or reports that no network is available.
						if (downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
							itemViewPDf(mChildScrom, scoCourse.getCourse_no());
						} else {
							if (netWorkUtil.isNetworkAvailable()) {
								downloadManager.downloadCourse(mChildScrom
										.getCourse_sco_id());
							} else {
								UIs.showToast(ctx,
										R.string.network_not_available,
										Toast.LENGTH_SHORT);
							}
						}
						break;
					case CourseType.STUDYCOURSE:
						ItemViewSplit(downloadHave, downloadStatus, mChildScrom);
						break;
					case CourseType.WEBCOURSE:
						itemViewWeb(mChildScrom);
						break;
					}
				} else {
					// Users not enrolled in the course get a join-course toast instead of content.
					UIs.showToast(ctx, R.string.tv_jion_course,
							Toast.LENGTH_SHORT);
				}
			}
		});
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflated fresh each time, like child rows, so this row's views are re-registered below.
		View view = inflater.inflate(R.layout.item_pather, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_name);
		TextView id = (TextView) view.findViewById(R.id.id);
		RelativeLayout rl_pb = (RelativeLayout) view.findViewById(R.id.rl_pb);
		RoundProgressBar rPb = (RoundProgressBar) view.findViewById(R.id.rpb);
		ImageView pb = (ImageView) view.findViewById(R.id.pb);
		ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		// A group row is highlighted only when it is the selected group, no child is selected
		// (childIndex -1), and the course is single-video.
		if (groupIndex == groupPosition && childIndex == -1
				&& courseware_type == CourseType.SINGLEVIDEO) {
			textView.setTextColor(ctx.getResources()
					.getColor(R.color.single_check));
			id.setTextColor(ctx.getResources().getColor(R.color.single_check));
		} else {
			textView.setTextColor(ctx.getResources().getColor(
					R.color.single_nocheck));
			id.setTextColor(ctx.getResources().getColor(R.color.single_nocheck));
		}
			// Both locals hold the group's own Scorm, the item the group row represents.
			Scorm getmScorm = list.get(groupPosition).getmScorm();
		Scorm groupScorms = list.get(groupPosition).getmScorm();
		// Sets the shared scoCourse and courseware_type that child rows and all click handlers
		// rely on.
		scoCourse = dbHelper.findCourseById(groupScorms.getCourse_id());
		courseware_type = scoCourse.getCourseware_type();
		int downloadStatus = dbHelper.DownloadStatus(getmScorm
				.getCourse_sco_id());
		boolean userCourseHave = dbHelper.isUserCourseHave(getmScorm
				.getCourse_id());
		List<Scorm> childScorms = list.get(groupPosition).getmScorms();
			String text = getmScorm.getSco_name();
		textView.setText(text);
		id.setText((groupPosition + 1) + "");
		setButtonStatus(getmScorm.getCourse_sco_id(), iv_down, rPb, pb);
		putViewToMap(getmScorm.getCourse_sco_id(), rPb, iv_down, tv_size, pb);

		// The download control is shown only for an enrolled leaf group, meaning one whose child
		// list is non-null and empty.
		if (isshowDownView(childScorms, userCourseHave)) {
			if (courseware_type != CourseType.WEBCOURSE) {
				rl_pb.setVisibility(View.VISIBLE);
				tv_size.setVisibility(View.VISIBLE);
			} else {
				rl_pb.setVisibility(View.GONE);
				tv_size.setVisibility(View.GONE);
			}
			if (downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
				File dir = new File(
						MyApp.getCoursePathDir(scoCourse.getCourse_no(),
								groupScorms.getSco_url().split("/")[0]));
				long folderSize = FileUtil.getFolderSize(dir);
				tv_size.setText(FileUtil.getFormatSize(folderSize));
			}

			// Acts only for leaf groups. Status 5 offers deletion; any other status starts a
			// download when online. Unlike child rows, there is no cancel or requeue branch here.
			rl_pb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					courseNo = scoCourse.getCourse_no();
					List<Scorm> childScorms = list.get(groupPosition).getmScorms();
					if (childScorms != null && childScorms.size() == 0) {
							Scorm groupScorms = list.get(groupPosition).getmScorm();
						if (dbHelper.DownloadStatus(groupScorms
								.getCourse_sco_id()) == 5) {
							deletedownload(groupScorms);
						} else {
							if (netWorkUtil.isNetworkAvailable()) {
								downloadManager
										.downloadCourse(groupScorms
												.getCourse_sco_id());
							} else {
								UIs.showToast(ctx,
										R.string.network_not_available,
										Toast.LENGTH_SHORT);
							}
						}
					}
				}
			});
		} else {
			rl_pb.setVisibility(View.GONE);
			tv_size.setVisibility(View.GONE);
		}
		View ll_view = view.findViewById(R.id.ll_View);

		// Only leaf groups open content on click; a group with children, or with a null child
		// list, does nothing here.
		ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Scorm> childScorms = list.get(groupPosition).getmScorms();
				if (childScorms != null && childScorms.size() == 0) {
					// 没有子章节时直接打开该章节
						Scorm groupScorms = list.get(groupPosition).getmScorm();

						boolean userCourseHave = dbHelper.isUserCourseHave(groupScorms
							.getCourse_id());
					boolean downloadHave = dbHelper.isDownloadHave(groupScorms
							.getCourse_sco_id());
					int downloadStatus = dbHelper.DownloadStatus(groupScorms
							.getCourse_sco_id());
					if (userCourseHave) {
						switch (courseware_type) {
						case CourseType.SINGLEVIDEO:
							// Passing -1 as the child position makes the group row itself the
							// selected, highlighted row.
							itemViewsingle(downloadHave, groupPosition, -1,
									groupScorms);
							break;
						case CourseType.PDFCOURSE:
							if (downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
								itemViewPDf(groupScorms,
										scoCourse.getCourse_no());
							} else {
								if (netWorkUtil.isNetworkAvailable()) {
									downloadManager.downloadCourse(groupScorms
											.getCourse_sco_id());
								} else {
									UIs.showToast(ctx,
											R.string.network_not_available,
											Toast.LENGTH_SHORT);
								}
							}
							break;
						case CourseType.STUDYCOURSE:
							ItemViewSplit(downloadHave, downloadStatus,
									groupScorms);
							break;
						case CourseType.WEBCOURSE:
							itemViewWeb(groupScorms);
							break;
						}
					} else {
						UIs.showToast(ctx, R.string.tv_jion_course,
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
		return view;
	}

	public boolean isshowDownView(List<Scorm> childScorms, boolean userCourseHave) {
		boolean flag = false;
		// True only when the child list exists, is empty, and the user is enrolled; a null list
		// gives false.
		if (childScorms!=null&&childScorms.size() == 0 && userCourseHave){
				flag = true;
		}

		return flag;
	}
	public void ItemViewSplit(boolean downloadHave, int downloadStatus,
			Scorm mScrom) {
		// Offline use is refused only when nothing is downloaded; with a local copy the code goes
		// on without a network.
		if (!downloadHave && !netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		} else {
			// At status INIT a data_loading toast is shown instead of opening the course.
			if (downloadStatus != DownloadStatus.INIT) {
				// The course opens directly when data.xml already exists in the unpacked folder.
				// Otherwise the loading dialog is shown and data.zip is fetched first.
				String dataStr = MyApp.getCoursePathDir(
						scoCourse.getCourse_no(), mScrom.getSco_url()
								.split("/")[0]) + "/data.xml";
				boolean DataIsExists = fileIsExists(dataStr);
				intent = new Intent(ctx, StudyCourseActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("course", scoCourse);
				mBundle.putSerializable("scrom", mScrom);
				intent.putExtras(mBundle);
				if (DataIsExists) {
					ctx.startActivity(intent);
				} else {
					activity.dialog_loading.show();
					String dataPath = MyApp.getDataSavePath(
							scoCourse.getCourse_no(), mScrom.getSco_url().split(
									"/")[0]);
					// Download address: course base URL, then course number, then the first
					// segment of sco_url, then data.zip. For example, course "C01" with sco_url
					// "u1/a.html" gives base + "/C01/u1/data.zip".
					String url = scoCourse.getUrl()
							+ "/"
							+ scoCourse.getCourse_no()
							+ "/"
							+ mScrom.getSco_url().split("/")[0]
							+ "/data.zip";
					// DataRequestCallBack hands the saved file to UnZipTask, which dismisses the
					// dialog and starts the intent stored above.
					netWorkUtil.getHttp().download(HttpRequest.HttpMethod.GET, url,
							dataPath, null, true, new DataRequestCallBack());
				}
			} else {
				UIs.showToast(ctx, R.string.data_loading, Toast.LENGTH_SHORT);
			}
		}
	}


	// 视频播放
	public void itemViewsingle(boolean downloadHave, final int groupPosition,
			final int childPosition, Scorm mScorm) {

		// Plays when the item is downloaded or the network is up. It then moves the selection to
		// this row and redraws the list so the highlight follows playback.
		if (!downloadHave && !netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		} else {
			activity.PlayVideo(mScorm);
			groupIndex = groupPosition;
			childIndex = childPosition;
			notifyDataSetChanged();
		}
	}

	public void itemViewPDf(Scorm scrom, String no) {

		// The PDF is expected at "1.pdf" inside the item's folder, which is named by the first
		// segment of sco_url under course number no.
		String courseDir = MyApp
				.getCoursePathDir(no, scrom.getSco_url().split("/")[0]);
		intent = new Intent(ctx, PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scrom.getSco_name());
		intent.putExtra("PDFStr", courseDir + "/1.pdf");
		ctx.startActivity(intent);

	}

	private void itemViewWeb(Scorm scorm) {
		// Passes the item and the shared scoCourse, which is the course of the most recently bound
		// group.
		intent = new Intent(ctx, WebVideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("scrom", scorm);
		mBundle.putSerializable("course", scoCourse);
		intent.putExtras(mBundle);
		intent.putExtra("type", 8);
		ctx.startActivity(intent);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void deletedownload(final Scorm mScorm) {
		// The dialog cannot be dismissed by tapping outside; the user must confirm or cancel.
		new AlertDialog.Builder(ctx)
				.setMessage("删除该下载内容")
				.setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming pauses playback in the host, removes the database
								// record, deletes the item folder under courseNo, refreshes the
								// fragment's download size and redraws the list.
								activity.onVideoPause();
								dbHelper.deleteCourseSco(mScorm
										.getCourse_sco_id());
								File dir = new File(MyApp.getCoursePathDir(
										courseNo, mScorm.getSco_url().split(
												"/")[0]));
								FileUtil.delete(dir);
								fragment.showDownloadSize();
								notifyDataSetChanged();
							}
						})
				.setNegativeButton(
						ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * 根据下载状态设置按钮和进度条的显示
	 */
	private void setButtonStatus(String id, ImageView iv_bt,
			RoundProgressBar rPb, ImageView pb) {
		// Status comes from check_Download_Status, a different query from the DownloadStatus
		// method used by the click handlers.
		int status = dbHelper.check_Download_Status(id);
		// For status 3 the stored fraction is scaled to the ring's 0 to 100 range. For example,
		// 0.42 becomes 42, and the int cast truncates, so 0.999 shows 99.
		if (status == 3) {
			Download_Course download_Course = dbHelper.get_Download_Course(id);
			if (download_Course != null) {
				float progress = download_Course.getProgress() * 100;
				int pg = (int)progress;
				rPb.setProgress(pg);
				rPb.setMax(100);
			}
		}
		// Statuses -1, 0, 4 and 6 reset to the plain download icon with spinner and progress
		// cleared. Values not listed leave the views as inflated.
		switch (status) {
		case -1:
			iv_bt.setImageResource(R.drawable.download_normal);
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setProgress(0);
			break;
		case 0:
			iv_bt.setImageResource(R.drawable.download_normal);
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setProgress(0);
			break;
		case 1:// 等待中..
			iv_bt.setImageResource(R.drawable.download_wait);
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setProgress(0);
			break;
		case 2:
			// Status 2 spins the spinner image only while online; offline it falls back to the
			// plain download icon.
			if (netWorkUtil.isNetworkAvailable()) {
				iv_bt.setImageResource(R.drawable.download_wait);
				pb.setVisibility(View.VISIBLE);
				pb.startAnimation(operatingAnim);
				rPb.setProgress(0);
			} else {
				iv_bt.setImageResource(R.drawable.download_normal);
				pb.setVisibility(View.GONE);
				pb.clearAnimation();
				rPb.setProgress(0);
			}
			break;
		case 3:// 下载中..
			// While online, status 3 keeps the progress set above and does not clear any
			// animation; offline it resets the ring to 0.
			if (netWorkUtil.isNetworkAvailable()) {
				iv_bt.setImageResource(R.drawable.download_wait);
				pb.setVisibility(View.GONE);
			} else {
				iv_bt.setImageResource(R.drawable.download_wait);
				pb.setVisibility(View.GONE);
				pb.clearAnimation();
				rPb.setProgress(0);
			}
			break;
		case 4:
			iv_bt.setImageResource(R.drawable.download_normal);
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setProgress(0);
			break;
		// Status 5 hides the ring and turns the button into a delete icon, which matches the
		// delete branch of the click handlers.
		case 5:// 下载完成
			iv_bt.setImageResource(R.drawable.download_del);// 删除按钮
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setVisibility(View.GONE);
			rPb.setProgress(0);
			break;
		case 6:
			iv_bt.setImageResource(R.drawable.download_normal);
			pb.setVisibility(View.GONE);
			pb.clearAnimation();
			rPb.setProgress(0);
			break;
		case 7:
			if (netWorkUtil.isNetworkAvailable()) {
				iv_bt.setImageResource(R.drawable.download_wait);
				pb.setVisibility(View.GONE);
				pb.clearAnimation();
				rPb.setProgress(0);
			} else {
				iv_bt.setImageResource(R.drawable.download_wait);
				pb.setVisibility(View.GONE);
				pb.clearAnimation();
				rPb.setProgress(0);
			}
			break;
		}
	}

	private void putViewToMap(String course_sco_id,
			RoundProgressBar pb_download, ImageView iv, TextView tv_size,
			ImageView pb) {
		// Each of the four maps ends up holding this bind's view for the key, replacing any older
		// view, so updates go to the row most recently drawn.
		if (pbMaps.containsKey(course_sco_id)) {
			if (pbMaps.get(course_sco_id) != pb_download) {
				pbMaps.remove(course_sco_id);
				pbMaps.put(course_sco_id, pb_download);
			}
		} else {
			pbMaps.put(course_sco_id, pb_download);
		}
		if (ivMaps.containsKey(course_sco_id)) {
			if (ivMaps.get(course_sco_id) != iv) {
				ivMaps.remove(course_sco_id);
				ivMaps.put(course_sco_id, iv);
			}
		} else {
			ivMaps.put(course_sco_id, iv);
		}
		if (tvMaps.containsKey(course_sco_id)) {
			if (tvMaps.get(course_sco_id) != tv_size) {
				tvMaps.remove(course_sco_id);
				tvMaps.put(course_sco_id, tv_size);
			}
		} else {
			tvMaps.put(course_sco_id, tv_size);
		}

		if (datapbMaps.containsKey(course_sco_id)) {
			if (datapbMaps.get(course_sco_id) != pb) {
				datapbMaps.remove(course_sco_id);
				datapbMaps.put(course_sco_id, pb);
			}
		} else {
			datapbMaps.put(course_sco_id, pb);
		}
	}

	@SuppressWarnings("unused")
	private void removeDownloadMap(String course_sco_id) {
		// Drops the handler, ring and icon entries for the key; the size-label and spinner entries
		// stay.
		handlerMap.remove(course_sco_id);
		pbMaps.remove(course_sco_id);
		ivMaps.remove(course_sco_id);
	}

	/**
	 * 解压下载的数据文件，成功后打开学习页面
	 */
	private class UnZipTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 2 when ZipUtil.unZip finishes without throwing, and 0 when it throws;
			// params[0] is the path of the downloaded zip.
			int flag = 0;
			try {
				String directDir = params[0];
				ZipUtil.unZip(directDir);
				flag = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed in both cases; on success the intent last built by
			// ItemViewSplit is started.
			if (result == 2) {
				if (activity.dialog_loading.isShowing()) {
					activity.dialog_loading.dismiss();
				}
				ctx.startActivity(intent);
			} else {
				if (activity.dialog_loading.isShowing()) {
					activity.dialog_loading.dismiss();
				}
				Toast.makeText(ctx, "下载数据文件出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Download callback for data.zip; it routes success to UnZipTask and all failures to one error
	 * toast.
	 */
	private class DataRequestCallBack extends RequestCallBack<File> {
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File file = responseInfo.result;
			// Only a 200 response, or a 206 that completes a resumed file, with a file is unzipped;
			// any other is handled as a failure. The loading dialog is dismissed by UnZipTask or by
			// onFailure.
			if ((responseInfo.statusCode == 200 || responseInfo.statusCode == 206) && file != null) {
				new UnZipTask().execute(file.getAbsolutePath());
			} else {
				// Calls onFailure with nulls to reuse its dialog-dismiss and toast handling;
				// onFailure does not read its arguments.
				onFailure(null, null);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (activity.dialog_loading.isShowing()) {
				activity.dialog_loading.dismiss();
			}
			Toast.makeText(ctx, "下载数据文件出错", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false when the file is missing or when checking it throws, and true otherwise.
	 */
	public boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Lets other code move the highlighted row, using -1 as the child position for a group row,
	 * and redraws the list.
	 */
	public void onsetPosition(int groupPosition, int childPosition) {
		this.groupIndex = groupPosition;
		this.childIndex = childPosition;
		notifyDataSetChanged();
	}
}
