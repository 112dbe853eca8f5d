/*
 * A form for submitting a new repair request with a title, a remark and up to three photos. Each
 * photo slot opens SelePicActivity with request code 1, 2 or 3 and keeps the returned file path;
 * its delete button clears that slot. On submit, the title and remark are checked, then an
 * AsyncTask recompresses each chosen photo in place on a background thread. Its onPostExecute then
 * sends the multipart POST. A response body of "1" sets result code 1 and finishes, and
 * RepairsActivity uses that result to reload its list.
 */
package com.callerix.training.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.training.MyApp;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RepairsApplyActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private EditText et_title;
	private EditText et_remark;
	private ImageView iv_submit;
	/**
	 * Captured when submit is clicked and read later by submit(), after compression has finished.
	 */
	private String title;
	private String remark;
	private ImageView iv_pic01;
	private ImageView iv_pic02;
	private ImageView iv_pic03;
	/**
	 * Null means the slot is empty; these are set from the picker result, cleared by the delete
	 * buttons, and read by both ysImage and submit.
	 */
	private String picPath01;
	private String picPath02;
	private String picPath03;
	private BitmapUtils bitmapUtils;
	private ImageView iv_delete01;
	private ImageView iv_delete02;
	private ImageView iv_delete03;
	private ImageLoader mImageLoader;
	private TextView tv_repairs;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_repairs_apply);
		findView();
		mImageLoader = new ImageLoader(this);
	}

	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_repairs = (TextView) findViewById(R.id.tv_repairs);
		et_title = (EditText) findViewById(R.id.et_title);
		et_remark = (EditText) findViewById(R.id.et_remark);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		iv_pic01 = (ImageView) findViewById(R.id.iv_pic01);
		iv_pic02 = (ImageView) findViewById(R.id.iv_pic02);
		iv_pic03 = (ImageView) findViewById(R.id.iv_pic03);
		iv_delete01 = (ImageView) findViewById(R.id.iv_delete01);
		iv_delete02 = (ImageView) findViewById(R.id.iv_delete02);
		iv_delete03 = (ImageView) findViewById(R.id.iv_delete03);
		iv_submit.setOnClickListener(this);
		iv_pic01.setOnClickListener(this);
		iv_pic02.setOnClickListener(this);
		iv_pic03.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_delete01.setOnClickListener(this);
		iv_delete02.setOnClickListener(this);
		iv_delete03.setOnClickListener(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		tv_title.setText(getResources().getString(R.string.repairs_apply));
		// 为加载对话框自定义布局
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(getResources().getString(R.string.submit_loading));
		// Gives the loading dialog from BaseActivity a layout whose text shows the submit message
		// instead of its default content.
		dialog_loading.setContentView(view);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_delete01:
			// Clearing the path also keeps this slot out of compression and out of the upload.
			iv_pic01.setImageResource(R.drawable.whz_photo);
			iv_delete01.setVisibility(View.GONE);
			picPath01 = null;
			break;
		case R.id.iv_delete02:
			iv_pic02.setImageResource(R.drawable.whz_photo);
			iv_delete02.setVisibility(View.GONE);
			picPath02 = null;
			break;
		case R.id.iv_delete03:
			iv_pic03.setImageResource(R.drawable.whz_photo);
			iv_delete03.setVisibility(View.GONE);
			picPath03 = null;
			break;
		case R.id.iv_pic01:
			Intent pic01Intent = new Intent(RepairsApplyActivity.this, SelePicActivity.class);
			// The extra and the request code both match the slot number, so onActivityResult can
			// route the returned path to the right view.
			pic01Intent.putExtra("num", "1");
			startActivityForResult(pic01Intent, 1);
			break;
		case R.id.iv_pic02:
			Intent pic02Intent = new Intent(RepairsApplyActivity.this, SelePicActivity.class);
			pic02Intent.putExtra("num", "2");
			startActivityForResult(pic02Intent, 2);
			break;
		case R.id.iv_pic03:
			Intent pic03Intent = new Intent(RepairsApplyActivity.this, SelePicActivity.class);
			pic03Intent.putExtra("num", "3");
			startActivityForResult(pic03Intent, 3);
			break;
		case R.id.iv_submit:
			title = et_title.getText().toString();
			remark = et_remark.getText().toString();
			// Both fields are required; otherwise a hint dialog is shown and focus returns to the
			// title field.
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(remark)) {
				if (netWorkUtil.isNetworkAvailable()) {
					dialog_loading.show();
					// Compression runs off the main thread; the upload starts only in
					// onPostExecute.
					new ysImage().execute();
				} else {
					UIs.showToast(this, getResources().getString(R.string.network_not_available));
				}
			} else {
				UIs.callDialogMsgPositiveButton(this, R.string.hint, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_title.requestFocus();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker does not return RESULT_OK, so the slot keeps its earlier photo;
		// requestCode selects which slot gets the new path.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				picPath01 = data.getStringExtra("photo_path");
				bitmapUtils.display(iv_pic01, picPath01);
				iv_delete01.setVisibility(View.VISIBLE);
			}else if(requestCode == 2) {
				picPath02 = data.getStringExtra("photo_path");
				bitmapUtils.display(iv_pic02, picPath02);
				iv_delete02.setVisibility(View.VISIBLE);
			}else if(requestCode == 3) {
				picPath03 = data.getStringExtra("photo_path");
				bitmapUtils.display(iv_pic03, picPath03);
				iv_delete03.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds file parts only for slots that are not null, so Filepic2 can be sent without Filepic1.
	 * The response body must equal "1" exactly to count as success; any other body or a network
	 * failure shows the failure toast and leaves the form open.
	 */
	public void submit() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + MyApp.login.getUser_id());
		params.addBodyParameter("title", title);
		params.addBodyParameter("remark", remark);
		if(picPath01 != null)
			params.addBodyParameter("Filepic1", new File(picPath01));
		if(picPath02 != null)
			params.addBodyParameter("Filepic2", new File(picPath02));
		if(picPath03 != null)
			params.addBodyParameter("Filepic3", new File(picPath03));
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://server.example/ta/device/rear!submit.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				UIs.showToast(RepairsApplyActivity.this, "提交失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog_loading.dismiss();
				if(arg0.result.equals("1")) {
					UIs.showToast(RepairsApplyActivity.this, "提交成功！");
					// Result code 1 tells RepairsActivity to reload and show the unfinished tab.
					setResult(1);
					finish();
				} else {
					UIs.showToast(RepairsApplyActivity.this, "提交失败！");
				}
			}
		});
	}

	/**
	 * Encodes the bitmap as JPEG starting at quality 80 and lowers the quality by 10 while the
	 * output is over 100 KB, then writes the bytes into file, replacing its contents. For example,
	 * if quality 80 gives 300 KB, 70 gives 180 KB and 60 gives 95 KB, the file is written at
	 * quality 60. Write errors are only printed.
	 */
	public void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division truncates, so 102,400 bytes counts as 100 and passes, while 103,424
		// counts as 101 and triggers another pass.
		while (baos.toByteArray().length / 1024 > 100) {
			// Quality never goes below 10, so at most seven re-encodes happen, and the last one
			// can still be over 100 KB.
			if (options <= 10)
				break;
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			// ysImage passes the photo's own path, so the selected image file is replaced by the
			// compressed copy that submit uploads.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compresses each photo slot that is not null, in slot order. A missing file is printed and
	 * skipped while the other slots continue. It always returns 1 and the result is ignored;
	 * onPostExecute runs on the UI thread and starts the upload.
	 */
	class ysImage extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			if(picPath01 != null) {
				try {
					InputStream is = new FileInputStream(new File(picPath01));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					compressBmpToFile(bitmap, new File(picPath01));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}				
			}
			if(picPath02 != null) {
				try {
					InputStream is = new FileInputStream(new File(picPath02));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					compressBmpToFile(bitmap, new File(picPath02));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}				
			}
			if(picPath03 != null) {
				try {
					InputStream is = new FileInputStream(new File(picPath03));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					compressBmpToFile(bitmap, new File(picPath03));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			submit();
		}
	}
}
