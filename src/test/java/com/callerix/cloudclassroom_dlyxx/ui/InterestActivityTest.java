/*
 * Tests the interests screen for user 101: the six tags show the student's chosen ones as
 * selected, taps toggle them, and confirming saves and closes the screen. chosen() reads the
 * selection back from the server. The @After method resets it to 领导力,信息安全 so every test starts
 * from the same choice.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Study interests: the tags with the student's own chosen, changed and kept. */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {

	@After
	public void restore() throws Exception {
		// Runs after each test, whatever happened, so each test starts with these two interests
		// chosen.
		CloudScreens.ask("interest!update", "user_id=101&param=领导力,信息安全");
	}

	private static InterestActivity open() throws Exception {
		InterestActivity screen = CloudScreens.open(InterestActivity.class,
				CloudScreens.learnCentre(CloudScreens.home("student"), R.id.rl_interest));
		final ViewGroup tags = (ViewGroup) screen.findViewById(R.id.id_flowlayout);
		Backend.waitFor("the tags", new Backend.Condition() {
			@Override
			public boolean holds() {
				// Waits for all six tags, so the index-based checks below see every tag.
				return tags.getChildCount() == 6;
			}
		});
		return screen;
	}

	/** The tags the server holds as chosen, comma-separated. */
	private static String chosen() throws Exception {
		// Joins the selected names in server order with commas, with no leading comma; no selected
		// tag gives "".
		JSONArray all = new JSONObject(CloudScreens.ask("interest", "user_id=101")).getJSONArray("interest");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("interest_selected") == 1) {
				names.append(names.length() == 0 ? "" : ",").append(all.getJSONObject(i).getString("interest_name"));
			}
		}
		return names.toString();
	}

	private static void confirm(final InterestActivity screen) throws Exception {
		// Confirming saves the choice and then closes the screen; the wait until finishing ensures
		// the save has run before the server is read.
		screen.findViewById(R.id.tv_select).performClick();
		Backend.waitFor("the screen to close", new Backend.Condition() {
			@Override
			public boolean holds() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void studentChangesHisInterests() throws Exception {
		InterestActivity screen = open();
		ViewGroup tags = (ViewGroup) screen.findViewById(R.id.id_flowlayout);
		assertEquals("领导力", ((TextView) tags.getChildAt(0)).getText().toString());
		// Tags 0 and 2 start selected and tag 1 does not, matching the two interests the restore
		// sets.
		assertTrue(tags.getChildAt(0).isSelected());
		assertEquals("公文写作", ((TextView) tags.getChildAt(1)).getText().toString());
		assertTrue(!tags.getChildAt(1).isSelected());
		assertTrue(tags.getChildAt(2).isSelected());
		// Selects tag 1 and clears tag 2, so the server keeps 领导力 and adds 公文写作.
		tags.getChildAt(1).performClick();
		tags.getChildAt(2).performClick();
		confirm(screen);
		assertEquals("领导力,公文写作", chosen());
	}

	@Test
	public void confirmingUntouchedTagsKeepsTheInterests() throws Exception {
		confirm(open());
		// Confirming without a tap saves the same two interests.
		assertEquals("领导力,信息安全", chosen());
	}

	@Test
	public void deselectingEveryTagClearsTheInterests() throws Exception {
		InterestActivity screen = open();
		ViewGroup tags = (ViewGroup) screen.findViewById(R.id.id_flowlayout);
		// Clears both chosen tags, so the server then holds no interest at all.
		tags.getChildAt(0).performClick();
		tags.getChildAt(2).performClick();
		confirm(screen);
		assertEquals("", chosen());
	}
}
