/*
 * Shows a titled WebView whose start page is chosen from the "name" intent extra: either a bundled
 * asset page or a remote page built from the logged-in user's ids, the saved username and a saved
 * status. Each finished page load records its URL, and webViewGoBack uses that URL to decide, page
 * by page, whether Back reloads a list page, steps back in history or closes the activity.
 * MyChromeClient turns page alerts and confirms into native dialogs. When a page asks for a file,
 * it stores the page's callback in mUploadMessage and opens a camera or gallery picker; onClick,
 * onActivityResult and setUri then hand that callback a URI or null and clear it. After a success
 * alert on the student-info page, getNotice downloads notices, stores them and opens MainActivity.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.img.util.FileUtils;
import com.callerix.training.parse.Parse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * One click listener serves both the title bar's back icon and the views of the picture-picker
 * dialog, and onClick tells them apart by view id.
 */
public class LocalWebActivity extends Activity implements View.OnClickListener{

	private WebView 				mWebView;
	private Button					takePhotoBtn,pickPhotoBtn,cancelBtn;
	private RelativeLayout			rl;
	private LinearLayout			dialogLayout;
	private AlertDialog  			dialog;
	/**
	 * Pending file-chooser callback from the page; while it is non-null, a pick is in progress and
	 * openFileChooser ignores new requests, so every path that ends a pick must deliver a value
	 * and null it.
	 */
	private ValueCallback<Uri> 		mUploadMessage;
	public final static int			FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int		REQ_CAMERA = 2;
	private static final int		REQ_CHOOSE = 3;
	private Context					context;
	/**
	 * url is the start page or reload target, urlString is the last URL whose load finished, and
	 * urlStr is the last finished calendar-list URL, which the tv_xykq back path returns to.
	 */
	private String					url,name,urlStr,urlString,title,class_uuid;
	private MyApp					app;
	private NetWorkUtil 			netWorkUtil;
	private Parse					parse;
	private SharedPreferences		sp;
	private Dialog					dialog_loading;
	private LinearLayout			ll_loading;
	/**
	 * cameraUri and imagePaths describe the full-size camera file set by openCarcme; compressPath
	 * is the output file for the compressed copy and is regenerated each time selectImage runs.
	 */
	Uri cameraUri;
	String imagePaths;
	String compressPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_web);

		name=getIntent().getStringExtra("name");
		
		// The "ta_config" preferences supply "username" and "status"; a missing username is
		// appended to URLs as "no".
		sp=getSharedPreferences("ta_config", MODE_PRIVATE);
		context=getApplicationContext();
		app = (MyApp) getApplication();
		netWorkUtil=NetWorkUtil.getInstance(this, app);
		parse=Parse.getInstance(this);
		
		// A status of 2, 3 or 4 selects the loginName-based, class-oriented variants of the three
		// academy pages below; any other value, including the default 0, selects the idcard-based
		// variants.
		int status=sp.getInt("status", 0);
		
		dialog_loading=new Dialog(this, R.style.mydialog);
		dialog_loading.setContentView(R.layout.ta_dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		// name is compared with localized strings and the first match sets url; when no branch
		// matches, url stays null.
		if(name.equals(getResources().getString(R.string.item_online_bookstore))){
			url="file:///android_asset/table/14.html";
		}else if(name.equals(getResources().getString(R.string.item_digital_book))){
			url="file:///android_asset/table/15.html";
		}else if(name.equals(getResources().getString(R.string.item_xy_jj))){
			url="file:///android_asset/table/xyjj.html";			
		}else if(name.equals(getResources().getString(R.string.item_xy_fg))){
			url="file:///android_asset/table/xyfg.html";			
		}else if(name.equals(getResources().getString(R.string.item_wjdc))){
			// user_type 0 gets the single survey result page, and any other type gets the list
			// page for the same user and class.
			int user_type=MyApp.login.getUser_type();
			if(user_type==0){
				url="https://www.center.example/ta/device/survey_result!show.action?user_id="
						+MyApp.login.getUser_id()+"&class_id="+MyApp.login.getClass_id();
			}else{
				url="https://www.center.example/ta/device/survey_result!list.action?user_id="
						+MyApp.login.getUser_id()+"&class_id="+MyApp.login.getClass_id();
			}
		}else if(name.equals(getResources().getString(R.string.item_assessment))){
			url="https://203.0.113.78:8080/jxpg/phone/myclassPhone.action?idcard="
				+sp.getString("username", "no");
		}else if(name.equals(getResources().getString(R.string.research))){
			url="https://www.center.example/ta/device/inspect_result!show.action?user_id="
					+MyApp.login.getUser_id();
		}else if(name.equals(getResources().getString(R.string.my_measurement))){
			if(status==2||status==3||status==4){
				url="https://www.academy.example/jwgl/phone/evaluation!classList.action?loginName="
						+sp.getString("username", "no");
			}else{
				url="https://www.academy.example/jwgl/phone/evaluation!index.action?idcard="
					+sp.getString("username", "no");
			}
		}else if(name.equals(getResources().getString(R.string.my_research))){
			if(status==2||status==3||status==4){
				url="https://www.academy.example/jwgl/phone/demand!clazzList.action?loginName="
						+sp.getString("username", "no");
			}else{
				url="https://www.academy.example/jwgl/phone/demand!subjectList.action?idcard="
					+sp.getString("username", "no");
			}
		}else if(name.equals(getResources().getString(R.string.my_assessment))){
			if(status==2||status==3||status==4){
				url="https://www.academy.example/jwgl/phone/estimate!classStatistics.action?loginName="
						+sp.getString("username", "no");
			}else{
				url="https://www.academy.example/jwgl/phone/estimate!classList.action?idcard="
					+sp.getString("username", "no");
			}
		}else if(name.equals(getResources().getString(R.string.teachering_plan))){
			url="https://www.academy.example/jwgl/phone/clazz!preview.action?uuid="
					+MyApp.login.getClass_uuid();
		}else if(name.equals(getResources().getString(R.string.complete_info))){
			// Only this page reads the extra "uuid" intent value, and it keeps it in class_uuid.
			class_uuid=getIntent().getStringExtra("uuid");
			url="https://www.academy.example/jwgl/phone/clazz!findStudent.action?uuid="
					+class_uuid+"&login_name="+sp.getString("username", "no");
		}else if(name.equals(getResources().getString(R.string.tv_xykq))){
			url="https://www.academy.example/jwgl/phone/clazz!clazzListForMaster.action?login_name="
					+sp.getString("username", "no");
		}
		
		// findView must run before loadUrl because it assigns mWebView and installs the clients
		// that track loads.
		findView();
		mWebView.loadUrl(url);
	}

	private void findView() {
		TextView tView= (TextView) findViewById(R.id.tv_title);
		ImageView iv_back= (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		tView.setText(name);

		mWebView = (WebView) findViewById(R.id.mWebView);
		ll_loading= (LinearLayout) findViewById(R.id.ll_wv_loading);
		show_web(mWebView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// The four dialog ids are reachable only after selectImage has created dialog. Take and
		// pick start an activity whose result arrives in onActivityResult; cancel, the dialog
		// background and rl deliver null at once, so the page's chooser is released.
		switch (v.getId()) {
		case R.id.iv_back:
			webViewGoBack();
			break;
		case R.id.btn_take_photo:
			dialog.dismiss();
			openCarcme();
			break;
			
		case R.id.btn_pick_photo:
			dialog.dismiss();
			chosePic();
			
			break;
			
		case R.id.btn_cancel:
			dialog.dismiss();
			setUri();
			break;
			
		case R.id.dialog_layout:
			dialog.dismiss();
			setUri();
			break;
			
		case R.id.rl:
			dialog.dismiss();
			setUri();
			break;
			

		default:
			break;
		}
	}

	/**
	 * Reports "no file" to the page and clears the callback so that the next openFileChooser call
	 * is accepted; it expects mUploadMessage to be non-null.
	 */
	public void setUri() {
		mUploadMessage.onReceiveValue(null);
		mUploadMessage = null;
	}
	
	/**
	 * Decides Back from the last finished URL. For example, under my_research a URL containing
	 * "update.action" reloads the subject list, while on the subject list page itself the activity
	 * finishes. Matching is case-sensitive, so "list.action" does not match "classList.action".
	 */
	public void webViewGoBack() {
		// Until the first page has finished loading, urlString is null and Back simply closes the
		// activity.
		if(urlString!=null){
			if(name.equals(getResources().getString(R.string.item_assessment))){
				if(urlString.contains("courseListPhone.action")){
					url="https://203.0.113.78:8080/jxpg/phone/myclassPhone.action?idcard="
							+sp.getString("username", "no");;
					mWebView.loadUrl(url);
				}else if(mWebView.canGoBack()&&!urlString.contains("myclassPhone.action")){
					mWebView.goBack();
				}else{
					finish();
				}
			}else if(name.equals(getResources().getString(R.string.research))){
				if(mWebView.canGoBack()&&!urlString.contains("show.action")){
					mWebView.goBack();
				}else{
					finish();
				}
			}else if(name.equals(getResources().getString(R.string.item_wjdc))){
				if(mWebView.canGoBack()&&!urlString.contains("show.action")){
					mWebView.goBack();
				}else{
					finish();
				}
			}else if(name.equals(getResources().getString(R.string.my_measurement))){
				if(urlString.contains("list.action")||urlString.contains("findStudent.action")){
					url="https://www.academy.example/jwgl/phone/evaluation!index.action?idcard="
							+sp.getString("username", "no");
					mWebView.loadUrl(url);
				}else{
					if(mWebView.canGoBack()&&!urlString.contains("index.action")){
						mWebView.goBack();
					}else{
						finish();
					}
				}
			}else if(name.equals(getResources().getString(R.string.my_research))){
				if(urlString.contains("update.action")){
					url="https://www.academy.example/jwgl/phone/demand!subjectList.action?idcard="
							+sp.getString("username", "no");
					mWebView.loadUrl(url);
				}else if(mWebView.canGoBack()&&!urlString.contains("subjectList.action")&&!urlString.contains("findStudent.action")){
					mWebView.goBack();
				}else{
					finish();
				}
			}else if(name.equals(getResources().getString(R.string.my_assessment))){
				if(urlString.contains("classCalendarList.action")||urlString.contains("update.action")){
					url="https://www.academy.example/jwgl/phone/estimate!classList.action?idcard="
							+sp.getString("username", "no");
					mWebView.loadUrl(url);
				}else{
					if(mWebView.canGoBack()&&!urlString.contains("classList.action")&&!urlString.contains("findStudent.action")){
						mWebView.goBack();
					}else{
						finish();
					}
				}
			}else if(name.equals(getResources().getString(R.string.tv_xykq))){
				if(urlString.contains("classCalendarList.action")){
					url="https://www.academy.example/jwgl/phone/clazz!clazzListForMaster.action?login_name="
							+sp.getString("username", "no");
					mWebView.loadUrl(url);
				}else if(mWebView.canGoBack()&&urlString.contains("clazz!studentList.action")){
					mWebView.loadUrl(urlStr);
				}else{
					finish();
				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Configures the view with software rendering, JavaScript and DOM storage, and installs the
	 * load-tracking WebViewClient and the dialog and file-picking chrome client.
	 */
	public void show_web(WebView my_web) {
		my_web.requestFocus();
		my_web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		WebSettings webSettings = my_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		my_web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		my_web.setHorizontalScrollBarEnabled(false);
		my_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view, and returning true keeps the system from
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {			
				// Any certificate error cancels that load, so the page is not shown.
				handler.cancel(); 
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Updated after every finished load, including asset pages; urlStr changes only
				// for calendar-list pages.
				urlString=url;
				if(urlString.contains("classCalendarList.action")){
					urlStr=urlString;
				}
			}
		});
		my_web.setWebChromeClient(new MyChromeClient(LocalWebActivity.this));
	}

	@Override
	public void onBackPressed() {
		webViewGoBack();
	}

	/**
	 * Posts the user's class_id and downloads the reply into notice.json in the app's JSON
	 * directory. Both outcomes dismiss the loading dialog, change the download status, open
	 * MainActivity and finish this activity, but only success parses the file into the database.
	 */
	public void getNotice(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		final String target=MyApp.ta_getJsonDir()+"/notice.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.center.example/ta/device/notice.action", target, params, false, new RequestCallBack<File>() {

			private MyDbHelper dbHelper;

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				dbHelper=MyDbHelper.getInstance(context);
				parse.getNotice(target,dbHelper);
				dbHelper.changeDownloadStatus();
				Intent intent=new Intent(LocalWebActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				dbHelper=MyDbHelper.getInstance(context);
				dbHelper.changeDownloadStatus();
				Intent intent=new Intent(LocalWebActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * WebChromeClient subclass
	 * 
	 */
	public class MyChromeClient extends WebChromeClient {
		private Activity activity;
		public MyChromeClient(Activity cordova) {
			this.activity = cordova;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The loading overlay is hidden only when progress reaches 100.
			if(newProgress==100){
				ll_loading.setVisibility(View.GONE);
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, final String message,
				final JsResult result) {
			// result.confirm() is called right after the dialog is shown, so the page script
			// continues without waiting. The button calls getNotice only when this is the
			// complete_info page, the current URL contains findStudent.action and the message
			// contains "成功".
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());

			builder.setTitle(getResources().getString(R.string.appname))
					.setMessage(message)
					.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(name.equals(getResources().getString(R.string.complete_info))
										&&urlString.contains("findStudent.action")&&message.contains("成功")){
									getNotice();
									}
								}
							});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			// OK confirms and the neutral button cancels; the cancel listener also answers the
			// script with false when the dialog is dismissed with Back.
			builder.setTitle(getResources().getString(R.string.appname)).setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			builder.create().show();
			builder.setCancelable(false);
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) { 
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// Only the first request is taken; a second callback arriving while a pick is pending
			// is dropped without an answer.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				//选择图片的dialog
				selectImage();
			}

		}
}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result with no pending callback is ignored.
		if (null == mUploadMessage)
			return;
		Uri result = null;
		// Only a camera result of RESULT_OK yields a URI, and that URI is the full-size photo; the
		// compressed copy goes to compressPath. Gallery results go to afterChosePic whatever the
		// result code, and a null intent gives null.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			afterOpenCamera();
			result = cameraUri;
		} else if (requestCode == REQ_CHOOSE) {
			result = afterChosePic(intent);
		}
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
	}
	
	// 检测sd卡
	public final boolean checkSDcard() {
		// Only the MEDIA_MOUNTED state, meaning external storage is readable and writable, passes;
		// every other state shows a toast and returns false.
		boolean flag = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能",Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	protected final void selectImage() {
		// Without storage the page gets null at once and no dialog opens.
		if (!checkSDcard()) {
			setUri();
			return;
		}
		// An AlertDialog builds its own layout when first shown, so the custom window content is
		// set after show().
		dialog= new AlertDialog.Builder(this).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setUri();
			}
		});
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.ta_activity_select_pic);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//初始化所有子View
		dialogLayout = (LinearLayout) window.findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoBtn = (Button) window.findViewById(R.id.btn_take_photo);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn = (Button) window.findViewById(R.id.btn_pick_photo);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		rl=(RelativeLayout) window.findViewById(R.id.rl);
		rl.setOnClickListener(this);
		//生成照片名
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		String date = sDateFormat.format(new java.util.Date());
		// One compressed-output path is built per dialog and is shared by the camera and gallery
		// paths.
		compressPath = Environment.getExternalStorageDirectory().getPath()+ "/fuiou_wmp/temp";
		new File(compressPath).mkdirs();
		compressPath = compressPath + File.separator + "pic_" + date + ".jpg";
	}
	
	// 打开照相机
	private void openCarcme() {
		// The camera writes the full-size image to the EXTRA_OUTPUT file, which is named by the
		// current milliseconds. The missing parent folder is created, or a leftover file with that
		// name is deleted first.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
		File vFile = new File(imagePaths);
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	// 照相机后续处理
	private void afterOpenCamera() {
		// Uses imagePaths set by openCarcme: the photo is first registered with the media store
		// and then compressed into compressPath.
		File f = new File(imagePaths);
		addImageGallery(f);
		// 压缩图片
		FileUtils.compressFile(f.getPath(), compressPath);
	}
	
	// 通知系统新增加一张图片
	private void addImageGallery(File file) {
		// Inserts a row with the file path and JPEG type so gallery apps list the new photo.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	// 打开相册
	private void chosePic() {
		// 删除sd里的原文件
		FileUtils.delFile(compressPath);
		// The old file at compressPath is deleted before the pick, so a leftover file is never
		// mistaken for the new compression output.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, REQ_CHOOSE);
	}

	// 相册后续处理
	private Uri afterChosePic(Intent data) {
		// Reads the DATA path column of the picked URI and takes the first row. Only paths ending
		// in .png, .PNG, .jpg or .JPG are compressed into compressPath and returned as a file URI,
		// so "a.JPG" passes. "a.jpeg" or a null path shows a toast and returns null.
		Uri res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = null;
		if (data != null && proj != null) {
			actualimagecursor = managedQuery(data.getData(), proj, null, null,
					null);
		}
		if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			if (img_path != null
					&& (img_path.endsWith(".png") || img_path.endsWith(".PNG")
							|| img_path.endsWith(".jpg") || img_path
							.endsWith(".JPG"))) {
				// 压缩图片
				File newFile = FileUtils.compressFile(img_path, compressPath);
				res = Uri.fromFile(newFile);
			} else {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式",Toast.LENGTH_SHORT).show();
			}
		}
		return res;
	}
}
