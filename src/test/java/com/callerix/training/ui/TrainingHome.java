package com.callerix.training.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

/** The training home of an account, the screens its grid opens, the app's toasts and pictures in the gallery. */
final class TrainingHome {

	private TrainingHome() {
	}

	/** Logs in, opens the training home and waits until it has the system server's address. */
	static MainActivity open(String user) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training(user)).setup().get();
		Backend.waitFor("the system server", new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				return SpCourseUrl.GetTaUrl().startsWith(Backend.start().baseUrl());
			}
		});
		return main;
	}

	/** Logs in and opens the grid item with this title. */
	static <T extends Activity> T screen(String user, int title, Class<T> type) throws Exception {
		MainActivity main = open(user);
		return Robolectric.buildActivity(type, Sessions.trainingItem(main, main.getString(title))).setup().get();
	}

	/** The backend's reply to a GET of this path and query, as another device would ask. */
	static String get(String path) throws Exception {
		Scanner in = new Scanner(new URL(Backend.start().baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.hasNext() ? in.next() : "";
		in.close();
		return reply;
	}

	/** The text of the latest toast (UIs shows its text in a view of its own). */
	static String toast() {
		return Sessions.lastToast();
	}

	static void waitForToast(final String text) throws Exception {
		Backend.waitFor("toast " + text, new Backend.Condition() {
			@Override
			public boolean holds() {
				return text.equals(toast());
			}
		});
	}

	/** Adds a picture to the device's gallery; returns its file. */
	static String picture(Activity activity, String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToNext();
		File file = new File(cursor.getString(0));
		cursor.close();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Picks these gallery pictures in the picker the activity started; returns the picker's result to it. */
	static void pick(Activity caller, int... positions) throws Exception {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request)
				.setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_pic);
		for (int position : positions) {
			shadowOf(grid).performItemClick(position);
		}
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.tv_right).performClick();
		}
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
