package com.callerix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.ui.SelectClipPicActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

/** The phone's media store (lists the given pictures, scans camera files) and the avatar picker run on it. */
public final class Gallery {

	private Gallery() {
	}

	/** A 400x200 PNG in the data folder, the only picture the media store lists. */
	public static File picture() throws Exception {
		File file = picture("pick");
		mediaStore(file);
		return file;
	}

	/** A 400x200 PNG with this name in the data folder. */
	public static File picture(String name) throws Exception {
		File file = new File(MyApp.rootFile, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Registers the media store: its picture list, and the scan a camera intent's file:// output goes through. */
	public static void mediaStore(final File... pictures) {
		ContentProvider store = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				for (File file : pictures) {
					cursor.addRow(new Object[] { file.getPath() });
				}
				return cursor;
			}

			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		store.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
	}

	/** Runs the avatar picker the caller started: taps the picture, confirms; returns its result. */
	public static Intent clip(Intent pick) throws Exception {
		picture();
		SelectClipPicActivity clip = Robolectric.buildActivity(SelectClipPicActivity.class, pick).setup().get();
		shadowOf((GridView) clip.findViewById(R.id.gv_pic)).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clip.isFinishing());
		return shadowOf(clip).getResultIntent();
	}
}
