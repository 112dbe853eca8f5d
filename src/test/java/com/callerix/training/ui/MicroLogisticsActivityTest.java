/*
 * Checks that each row of the logistics menu starts its own screen. Two rows open PDF pages and
 * one opens a local web page, each carrying the row's title as the name extra; the repairs row
 * opens its screen with no extras at all.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the logistics menu. */
@RunWith(RobolectricTestRunner.class)
public class MicroLogisticsActivityTest {

	/**
	 * Clicks the row with the given view id and returns the intent that the click started, or null
	 * if nothing was started.
	 */
	static Intent tap(MicroLogisticsActivity menu, int row) {
		menu.findViewById(row).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MicroLogisticsActivity menu = TrainingHome.screen("student", R.string.item_micro_logistics, MicroLogisticsActivity.class);
		assertEquals(menu.getString(R.string.item_micro_logistics), ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
		Intent guide = tap(menu, R.id.rl_service_guide);
		assertEquals(PdfActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(menu.getString(R.string.service_guide), guide.getStringExtra("name"));
		Intent cookbook = tap(menu, R.id.rl_cookbook);
		assertEquals(PdfActivity.class.getName(), cookbook.getComponent().getClassName());
		assertEquals(menu.getString(R.string.cookbook), cookbook.getStringExtra("name"));
		Intent research = tap(menu, R.id.rl_research);
		assertEquals(LocalWebActivity.class.getName(), research.getComponent().getClassName());
		assertEquals(menu.getString(R.string.research), research.getStringExtra("name"));
		Intent repairs = tap(menu, R.id.rl_repairs);
		assertEquals(RepairsActivity.class.getName(), repairs.getComponent().getClassName());
		// Repairs takes no name extra, unlike the other three rows.
		assertNull(repairs.getExtras());
	}
}
