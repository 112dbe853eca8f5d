/*
 * Downloads the first unit of the PDF course as student2 and waits until the database reports
 * status 5 for the unit key 1002_sco11. It then takes the intent that the row's view button
 * starts. One test checks the reader's title, its four-page list and the page counter after a
 * selection. The other deletes the downloaded file before opening and expects the error dialog.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A PDF unit read page by page. */
@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

	/** Downloads the first unit of the PDF course from its Directory tab and opens it. */
	private static Intent pdf() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student2", "公文写作规范").get());
		final MyDbHelper db = MyDbHelper.getInstance(page);
		CoursePage.row(page, 1).findViewById(R.id.rl_pb).performClick();
		Backend.waitFor("the download", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The view click below is reached only after this status is seen for the unit's
				// key.
				return db.DownloadStatus("1002_sco11") == 5;
			}
		});
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		return Sessions.nextActivity();
	}

	@Test
	public void theUnitIsShownPageByPage() throws Exception {
		PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, pdf()).setup().get();
		assertEquals("第1节 公文写作规范（1-1）", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
		ListView pages = (ListView) reader.findViewById(R.id.lv_pdf);
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals("1/4", ((TextView) reader.findViewById(R.id.tv_pdf_page)).getText().toString());
		pages.setSelection(2);
		// A measure and layout pass at 1080 by 100 is run after the selection, and only then is
		// the counter read. For selection index 2 of 4 pages, it reads 3/4 (index plus one over
		// the page count).
		pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 1080, 100);
		assertEquals("3/4", ((TextView) reader.findViewById(R.id.tv_pdf_page)).getText().toString());
	}

	@Test
	public void aMissingFileShowsAnError() throws Exception {
		Intent intent = pdf();
		// The PDFStr extra names the downloaded file; deleting it leaves the reader nothing to
		// parse.
		new File(intent.getStringExtra("PDFStr")).delete();
		Robolectric.buildActivity(PDFActivity.class, intent).setup();
		assertEquals("解析文件错误2!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
