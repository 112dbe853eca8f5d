/*
 * Opens PdfActivity from rows of the logistics menu and waits until its page list has an adapter.
 * The cookbook test checks the page count, the page label, the path stored under "cookurl" in the
 * "cookbook" preferences, and that the saved file matches what the backend serves. The guide test
 * shows the file is fetched again only when the stored "guideurl" differs from the current
 * address. The last test stops the backend and expects an error toast with no adapter set.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** the service guide and the cookbook PDF. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

	/** Starts the PDF screen; returns it once it shows its pages. */
	static PdfActivity open(Intent intent) throws Exception {
		final PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
		// Polls until lv_pdf has an adapter. The failure test shows the adapter stays null when
		// nothing could be loaded, so this wait marks the pages as ready.
		Backend.waitFor("the PDF pages", new Backend.Condition() {
			@Override
			public boolean holds() {
				return ((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter() != null;
			}
		});
		return pdf;
	}

	/**
	 * Taps the given logistics row and returns the Intent it started, so one Intent can open the
	 * screen several times.
	 */
	static Intent row(int row) throws Exception {
		MicroLogisticsActivity menu = TrainingHome.screen("student", R.string.item_micro_logistics, MicroLogisticsActivity.class);
		return MicroLogisticsActivityTest.tap(menu, row);
	}

	@Test
	public void theCookbookIsDownloadedAndShownPageByPage() throws Exception {
		PdfActivity pdf = open(row(R.id.rl_cookbook));
		assertEquals(pdf.getString(R.string.cookbook), ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter().getCount());
		// The page label reads current/total, so a two-page document starts at 1/2.
		assertEquals("1/2", ((TextView) pdf.findViewById(R.id.tv_pdf_page)).getText().toString());
		// The stored value is the server path, not the local file.
		assertEquals("/pdf/cookbook_1.pdf", pdf.getSharedPreferences("cookbook", 0).getString("cookurl", null));
		// The local copy, named after the cookbook string, must match byte for byte what the
		// backend serves for that path under /ta.
		assertEquals(TrainingHome.get("/ta/pdf/cookbook_1.pdf"),
				new String(Files.readAllBytes(new File(MyApp.ta_getResourceDir(), pdf.getString(R.string.cookbook)).toPath()), "UTF-8"));
	}

	@Test
	public void theGuideIsFetchedAgainOnlyWhenItsAddressChanges() throws Exception {
		Intent guide = row(R.id.rl_service_guide);
		PdfActivity pdf = open(guide);
		File copy = new File(MyApp.ta_getResourceDir(), pdf.getString(R.string.service_guide));
		// Overwrites the saved guide with marker bytes. Reopening with the stored address
		// unchanged must leave them untouched, which proves nothing was downloaded.
		byte[] local = "%PDF-1.4 kept on the device".getBytes("ISO-8859-1");
		FileOutputStream out = new FileOutputStream(copy);
		out.write(local);
		out.close();
		open(guide);
		assertTrue(Arrays.equals(local, Files.readAllBytes(copy.toPath())));

		// Stores an older address, so the next open sees a mismatch, downloads again, and records
		// the new address.
		pdf.getSharedPreferences("cookbook", 0).edit().putString("guideurl", "/pdf/guide_0.pdf").commit();
		PdfActivity fetched = open(guide);
		assertEquals("/pdf/guide_1.pdf", pdf.getSharedPreferences("cookbook", 0).getString("guideurl", null));
		assertEquals(2, ((ListView) fetched.findViewById(R.id.lv_pdf)).getAdapter().getCount());
		// The downloaded file is larger than the marker, so the marker was replaced.
		assertTrue(Files.readAllBytes(copy.toPath()).length > local.length);
	}

	@Test
	public void aFailedRequestWithNothingSavedSaysSo() throws Exception {
		Intent cookbook = row(R.id.rl_cookbook);
		// Stops the backend before the screen starts. The finally block restarts it, so later
		// tests have a server even if an assertion fails.
		Backend.down();
		try {
			final PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, cookbook).setup().get();
			TrainingHome.waitForToast(pdf.getString(R.string.getdata_err));
			assertEquals(null, ((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter());
		} finally {
			Backend.start();
		}
	}
}
