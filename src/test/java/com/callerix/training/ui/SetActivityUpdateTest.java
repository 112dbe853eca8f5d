/*
 * These tests cover the update check from both the training and the cloud settings screens,
 * reusing the version, dialog, progress and toast helpers of SplashActivityTest. Each download
 * test reports version 0.9 before building the screen, lets the screen's start-up offer show and
 * dismisses it, then taps the check button and runs downloadsAndInstalls. Another test checks that
 * both screens report the latest version at the current one. The last test holds the server's
 * answer until the cloud screen has finished, and checks that no offer appears afterwards.
 */
package com.callerix.training.ui;

import static com.callerix.training.ui.SplashActivityTest.ok;
import static com.callerix.training.ui.SplashActivityTest.progress;
import static com.callerix.training.ui.SplashActivityTest.setVersion;
import static com.callerix.training.ui.SplashActivityTest.toast;
import static com.callerix.training.ui.SplashActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import backend.BackendServer;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** Update check from both settings screens: the offer, the APK download with progress, the install. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityUpdateTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void trainingSettingsDownloadTheNewVersionAndInstallIt() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		home.findViewById(R.id.iv_set).performClick();
		Intent next = Sessions.nextActivity();
		// The version is lowered before the settings screen is built, so its check, including the
		// one it makes on start, sees 0.9.
		setVersion("0.9");
		downloadsAndInstalls(Robolectric.buildActivity(SetActivity.class, next).setup().get());
	}

	@Test
	public void cloudSettingsDownloadTheNewVersionAndInstallIt() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		home.findViewById(R.id.iv_set).performClick();
		Intent next = Sessions.nextActivity();
		setVersion("0.9");
		downloadsAndInstalls(Robolectric.buildActivity(com.callerix.cloudclassroom_dlyxx.ui.SetActivity.class, next).setup().get());
	}

	@Test
	public void theCurrentVersionIsSaidToBeTheLatest() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		home.findViewById(R.id.iv_set).performClick();
		final Activity set = Robolectric.buildActivity(com.callerix.cloudclassroom_dlyxx.ui.SetActivity.class, Sessions.nextActivity()).setup().get();
		set.findViewById(R.id.btn2).performClick();
		Backend.waitFor("the answer", new Backend.Condition() {
			@Override
			public boolean holds() {
				return set.getString(R.string.version_is_lastest).equals(toast());
			}
		});
		// Recorded toasts are cleared before the training screen's own check, which is then waited
		// on separately.
		ShadowToast.reset();
		// The training settings screen is built here with no intent.
		final Activity training = Robolectric.buildActivity(SetActivity.class).setup().get();
		training.findViewById(R.id.btn2).performClick();
		Backend.waitFor("the answer", new Backend.Condition() {
			@Override
			public boolean holds() {
				return training.getString(R.string.version_is_lastest).equals(toast());
			}
		});
	}

	@Test
	public void leavingTheCloudSettingsDuringTheChecksShowsNoOffer() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		home.findViewById(R.id.iv_set).performClick();
		Intent next = Sessions.nextActivity();
		// Waiting for the home's own requests first keeps them off the blocking route added below.
		Backend.settle("the home's checks");
		final CountDownLatch left = new CountDownLatch(1);
		// The route holds each version request on the latch and then answers with a newer version,
		// so the reply arrives only after the screen has been finished.
		Backend.start().route("/portal/user!mobileIntegrationEdition.action", new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request r) throws IOException {
				try {
					// The result of await is ignored: after 20 seconds the reply is sent anyway.
					left.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// An interrupt is rethrown as IOException because that is the only checked
					// exception handle declares.
					throw new IOException(e);
				}
				return BackendServer.Reply.text("1:发现新版本");
			}
		});
		Activity set = Robolectric.buildActivity(com.callerix.cloudclassroom_dlyxx.ui.SetActivity.class, next).setup().get();
		set.findViewById(R.id.btn2).performClick();
		// The screen is finished before the latch is released, so the reply can only land on a
		// finished screen.
		set.finish();
		left.countDown();
		Backend.settle("the checks");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded; only a plain alert that is
			// still showing fails the test.
			assertFalse(d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing());
		}
	}

	/** The screen's own check: its offer, then the download into new.apk and the installer opened on it. */
	private static void downloadsAndInstalls(Activity set) throws Exception {
		// The start-up check has already offered the update. Dismissing that offer lets the next
		// waitForDialog find the one raised by the button, which must be a different object.
		AlertDialog onStart = waitForDialog();
		onStart.dismiss();
		set.findViewById(R.id.btn2).performClick();
		AlertDialog offer = waitForDialog();
		assertTrue(offer != onStart);
		assertEquals("发现新版本1.0，请更新", shadowOf(offer).getMessage());
		ok(offer);
		// progress() returns the last progress dialog shown, which is the one the download fills.
		ProgressDialog progress = progress();
		Intent install = Sessions.nextActivity();
		assertTrue(progress.getMax() > 0);
		// Progress equal to max means the whole length was counted. The file's length must equal
		// the same max, so a 2048-byte APK gives a max of 2048 and a progress of 2048.
		assertEquals(progress.getMax(), progress.getProgress());
		File apk = new File(MyApp.rootFile, "new.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(progress.getMax(), apk.length());
		// Opening the file as a zip and finding META-INF/MANIFEST.MF checks that the download is a
		// readable archive.
		ZipFile zip = new ZipFile(apk);
		assertTrue(zip.getEntry("META-INF/MANIFEST.MF") != null);
		zip.close();
	}
}
