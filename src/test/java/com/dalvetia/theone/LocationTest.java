/*
 * Tests the number location lookup, first through the query screen on home tile 4 and then through
 * LocationTool.getLocation directly. getLocation takes the number and two flags, one for area-code
 * numbers and one for mobile prefixes, and returns an empty string when nothing matches.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void queryScreenFromTheHomeTile() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_item4).performClick();
		QueryActivity screen = Robolectric.buildActivity(QueryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		EditText number = (EditText) screen.findViewById(R.id.query_number);
		TextView result = (TextView) screen.findViewById(R.id.query_result);
		// An area-code number, a mobile prefix, and a number too short to look up, which shows the
		// placeholder.
		String[][] cases = {{"075512345678", "深圳"}, {"13800138000", "中国移动"}, {"12", "未知归属地"}};
		for (String[] c : cases) {
			number.setText(c[0]);
			screen.findViewById(R.id.query_btn).performClick();
			assertEquals(c[1], result.getText().toString());
		}

		// Blank input gives a toast and resets the result to the placeholder.
		number.setText(" ");
		screen.findViewById(R.id.query_btn).performClick();
		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
		assertEquals("未知归属地", result.getText().toString());
	}

	@Test
	public void getLocationRules() {
		LocationTool tool = LocationTool.createQuery(RuntimeEnvironment.getApplication());
		// Three- and four-digit area codes, and the prefix ignoring +86, spaces and dashes.
		assertEquals("广州", tool.getLocation("020-8888 8888", true, true));
		assertEquals("苏州", tool.getLocation("+86 0512 6666666", true, true));
		assertEquals("中国电信", tool.getLocation("+86 189-0000-0000", true, true));
		// Each flag covers its own kind of number only.
		assertEquals("", tool.getLocation("01088888888", false, true));
		assertEquals("", tool.getLocation("13800138000", true, false));
		assertEquals("北京", tool.getLocation("01088888888", true, false));
		// Nothing known.
		assertEquals("", tool.getLocation("99999", true, true));
		assertEquals("", tool.getLocation("", true, true));
	}
}
