/*
 * Tests the home screen: the clock, date and battery labels, the settings panel that slides the
 * main layout aside, and the intents started by each tile and panel row. Delayed work such as the
 * panel animation only runs when idle advances the main looper's clock, so each step is followed
 * by an idle long enough for it to finish.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

	static void idle(long ms) {
		// Advances the main looper clock by the given time, running anything posted with a delay
		// up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void battery(int level, int scale, int plugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// A plugged value that is not zero should give the charging label. The percent is level ×
		// 100 / scale, so 45 of 50 shows 90%.
		intent.putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged);
		home.sendBroadcast(intent);
		idle(0);
	}

	@Test
	public void showsClockDateAndBattery() {
		Calendar now = Calendar.getInstance();
		String minute = String.format("%02d", now.get(Calendar.MINUTE));
		// Expects the hour without padding and the minute padded to two digits.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + minute, home.timeView.getText().toString());
		assertTrue(home.dateView.getText().toString().startsWith((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日 星期"));

		battery(45, 50, 2);
		assertEquals("充电: 90%", home.powerView.getText().toString());
		battery(30, 100, 0);
		assertEquals("电量: 30%", home.powerView.getText().toString());
	}

	int leftMargin() {
		return ((FrameLayout.LayoutParams) home.mainLayout.getLayoutParams()).leftMargin;
	}

	@Test
	public void settingsPanelOpensAndCloses() {
		// The open panel moves the main layout 200 dp, converted to pixels with the screen
		// density.
		int open = (int) (200 * home.density);
		home.findViewById(R.id.set_btn).performClick();
		idle(500);
		assertEquals(open, leftMargin());
		assertEquals(View.VISIBLE, home.mainTouchLayout.getVisibility());
		// The floating image's animation pauses while the panel is open and resumes when it
		// closes.
		assertFalse(home.floatImage.animAble);

		home.mainTouchLayout.performClick();
		idle(500);
		assertEquals(0, leftMargin());
		assertEquals(View.GONE, home.mainTouchLayout.getVisibility());
		assertTrue(home.floatImage.animAble);

		// The menu key opens the panel and back closes it. A second back, with the panel already
		// closed, finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle(500);
		assertEquals(open, leftMargin());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertEquals(0, leftMargin());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void tilesAndPanelRowsOpenTheirScreens() {
		int[] ids = {R.id.main_item1, R.id.main_item2, R.id.main_item3, R.id.main_item4, R.id.main_item5,
				R.id.main_item6, R.id.set_image_blur, R.id.set_item2, R.id.set_item3, R.id.set_item4,
				R.id.set_item5, R.id.set_item6};
		Class<?>[] screens = {PreviewActivity.class, ContactActivity.class, NumberActivity.class,
				QueryActivity.class, GameActivity.class, LightActivity.class, ImageMainActivity.class,
				SetAppActivity.class, SetFlashActivity.class, SetLightActivity.class, SelfActivity.class,
				NoteActivity.class};
		// getNextStartedActivity consumes each intent, so every click is checked against its own
		// screen.
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
