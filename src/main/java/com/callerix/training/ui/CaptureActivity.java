/*
 * Reads a QR code from the camera preview and posts its text to the server. The camera opens only
 * in surfaceCreated. Each frame arrives through a one-shot callback and is decoded; if no code is
 * found, another one-shot callback is set, so frames are handled one at a time. The first decoded
 * text freezes the preview and goes to submit, which builds login or sign-in parameters from type
 * and the login data in MyApp. The screen closes after any reply, and surfaceDestroyed releases
 * the camera.
 */
package com.callerix.training.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 扫描二维码：type为1时扫码登录电脑端，否则扫码签到（二维码为班级uuid时班级签到，否则课程签到）。
 * 成功时返回结果码1
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Opened in surfaceCreated and released and set to null in surfaceDestroyed; null means no
	 * camera is held.
	 */
	private Camera camera;
	/**
	 * Taken from the bun bundle; 1 selects scan-to-login, and any other value selects sign-in.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_capture);
		// The caller must pass a bundle under bun; without it, the getInt call that follows fails
		// on null.
		Bundle bundle = getIntent().getBundleExtra("bun");
		type = bundle.getInt("type", 0);
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(bundle.getString("title"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview; frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is set only when the device lists it; otherwise the default
			// mode stays.
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			// A one-shot callback delivers a single frame, and onPreviewFrame sets a new one only
			// after decoding, so frames never pile up.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or starting the camera shows a toast and closes the
			// screen.
			UIs.showToast(activity, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clears the callback before stopping, so no frame is delivered after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 每次取一帧识别，识别不出再取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size comes from the current parameters; decode needs it to read the luminance
		// plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// No code in this frame, so ask for exactly one more.
			camera.setOneShotPreviewCallback(this);
		} else {
			// Freezes the preview; no further callback is set, so submit runs once per scan.
			camera.stopPreview();
			submit(text);
		}
	}

	/**
	 * 从一帧预览图像（NV21，只用前面的亮度部分）识别二维码，识别不出时返回null
	 */
	public static String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame with no mirroring; only the first width*height bytes are
		// read as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// HybridBinarizer turns luminance into black and white before the QR reader runs.
			// ZXing's not-found, checksum and format errors all extend ReaderException, so each of
			// them ends in null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 把扫到的内容交给服务器：电脑端登录或签到
	 */
	private void submit(String text) {
		String url;
		RequestParams params = new RequestParams();
		if (type == 1) {
			params.addBodyParameter("uuid", text);
			// Login sends the scanned text as uuid, plus the username stored in ta_config, or "no"
			// when none is stored.
			params.addBodyParameter("idcard", getSharedPreferences("ta_config", MODE_PRIVATE).getString("username", "no"));
			url = "https://www.learning-hub.example/cs/device/login!scanCodeLogin.do";
		} else {
			params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
			params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
			// Text equal to the logged-in class uuid means class sign-in; any other text is sent
			// as the course id.
			if (text.equals(MyApp.login.getClass_uuid())) {
				url = "https://www.training.example/ta/device/class_user!sign.action";
			} else {
				params.addBodyParameter("id", text);
				url = "https://www.training.example/ta/device/course!sign.action";
			}
		}
		// Both callbacks dismiss the loading dialog before doing anything else.
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					UIs.showToast(activity, json.optString("message"));
					// Only status 1 sets result code 1; any other status leaves the caller with
					// the default result.
					if (json.optInt("status") == 1) {
						setResult(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				// A network failure shows a generic message and closes without setting a result.
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				finish();
			}
		});
	}
}
