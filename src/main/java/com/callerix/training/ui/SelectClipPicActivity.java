/*
 * Turns a tapped picture into a square 300x300 avatar and asks for confirmation. ImageScal.scal
 * writes a scaled file, the centre square is cut out and scaled, and the result overwrites that
 * same file as JPEG at quality 90. Confirming returns its path as photo_path.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.callerix.training.img.util.ImageScal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：选一张图片，取中间的正方形缩成300x300，确认后返回临时文件路径 photo_path（上传后由调用者删除）
 */
public class SelectClipPicActivity extends SelectPicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void onPick(String path) {
		final File file = ImageScal.scal(path, this);
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		// The side of the square is the shorter edge, and the offsets centre it: an 800x600 image
		// gives side 600 at x 100, y 0.
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap clip = Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2,
				(bmp.getHeight() - side) / 2, side, side), 300, 300, true);
		try {
			// Overwrites the scaled file, so the returned path holds the cropped avatar rather
			// than the scaled picture.
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(clip);
		new AlertDialog.Builder(this).setTitle("使用该头像？").setView(iv)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						data.putExtra("photo_path", file.getPath());
						setResult(RESULT_OK, data);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling deletes the temporary file but keeps the picker open for
						// another choice.
						file.delete();
					}
				}).show();
	}
}
