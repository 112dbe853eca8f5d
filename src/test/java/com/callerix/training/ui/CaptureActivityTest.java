/*
 * Drives the QR login. The scan icon on the home screen starts CaptureActivity for a result with
 * request code 1. The test then fires the preview surface callbacks and feeds in camera frames
 * built by frame. A blank frame must leave the screen open, while a frame showing a QR code must
 * finish it, toast success and set result code 1.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** PC login by QR code: the home menu's scan opens the camera, a framed code logs the PC in. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void aScannedCodeLogsThePcIn() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		home.findViewById(R.id.iv_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, scan.requestCode);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		assertEquals(home.getString(R.string.pc_login_in), ((TextView) capture.findViewById(R.id.tv_title)).getText());
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder creates no surface by itself, so each registered
		// callback is told about it here.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Frames use the camera's own preview size, so their length matches the size the preview
		// callback is given.
		capture.onPreviewFrame(frame(null, size.width, size.height), camera);
		assertFalse(capture.isFinishing());
		capture.onPreviewFrame(frame("pc-session-7f3a", size.width, size.height), camera);
		Backend.waitFor("the PC login", new Backend.Condition() {
			@Override
			public boolean holds() {
				return capture.isFinishing();
			}
		});
		assertEquals("登录成功", SplashActivityTest.toast());
		assertEquals(1, shadowOf(capture).getResultCode());
	}

	/** A grey-scale (NV21) camera frame showing this text's QR code, or a blank one. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// An NV21 frame is a width × height luminance plane followed by half as many chroma bytes,
		// hence 3 / 2. For 640 × 480 that is 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// Setting every byte to 255 makes the luminance plane white, which a blank frame relies
		// on.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The code is drawn at three quarters of the shorter side and centred. For 640 × 480
			// the side is 360, placed 60 rows down and 140 columns in, so each dark pixel lands in
			// the luminance plane.
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						data[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
					}
				}
			}
		}
		return data;
	}
}
