/*
 * Tests the emergency numbers list, the torch, screen and police lights, the flash and light
 * settings, and the note screen. Each activity is built directly. The helpers read which drawable
 * resource or colour a view's background came from, and idle advances the main looper clock so
 * timed colour changes can be checked at set moments.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens whose code is in the first commit, each opened as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int backgroundRes(View view) {
		// The resource id the background drawable was inflated from, as recorded by Robolectric.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static int backgroundColor(View view) {
		// Only for views whose background is a plain ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void numbersSwitchTabsAndDial() {
		NumberActivity screen = Robolectric.buildActivity(NumberActivity.class).setup().get();
		ListView list = screen.listView;
		shadowOf(list).populateItems();
		// The first tab starts with the police entry.
		assertEquals("报警", ((TextView) list.getChildAt(0).findViewById(R.id.number_title)).getText().toString());

		screen.findViewById(R.id.number_item3).performClick();
		shadowOf(list).populateItems();
		// The third tab holds 6 entries starting with 95588. Tapping entry 1 opens the dialer with
		// a tel: URI rather than placing a call.
		assertEquals("95588", ((TextView) list.getChildAt(0).findViewById(R.id.number_num)).getText().toString());
		assertEquals(6, screen.dataList.size());

		shadowOf(list).performItemClick(1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95533", dial.getData().toString());
	}

	LightActivity light(boolean hasFlash) {
		// Set before the activity is built, so its flash check at start sees this value.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
		return Robolectric.buildActivity(LightActivity.class).setup().get();
	}

	@Test
	public void torchTurnsOnAtStartAndToggles() throws Exception {
		LightActivity screen = light(true);
		// Polls up to 200 times (a 10 ms sleep plus 20 ms of looper time each) until the button
		// shows the pressed drawable, since the torch comes on at start without a click.
		for (int i = 0; i < 200 && backgroundRes(screen.flashBtn) != R.drawable.light_flash_btn_press; i++) {
			Thread.sleep(10);
			idle(20);
		}
		assertEquals(R.drawable.light_flash_btn_press, backgroundRes(screen.flashBtn));
		screen.flashBtn.performClick();
		// A click switches the torch off and shows the select drawable.
		assertEquals(R.drawable.light_flash_btn_select, backgroundRes(screen.flashBtn));
	}

	@Test
	public void torchWithoutFlashSaysSo() {
		LightActivity screen = light(false);
		screen.flashBtn.performClick();
		// Without a flash, the click only puts the warning text in the battery label.
		assertEquals("闪光灯无法使用", screen.batteryView.getText().toString());
	}

	@Test
	public void screenAndPoliceLights() {
		LightActivity screen = light(false);
		screen.screenBtn.performClick();
		assertEquals(View.VISIBLE, screen.screenView.getVisibility());
		// The screen light raises the window brightness to 1. The first tap turns it cyan, and six
		// taps in all bring it back to white.
		assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
		screen.screenView.performClick();
		assertEquals(Color.CYAN, backgroundColor(screen.screenView));
		for (int i = 0; i < 5; i++)
			screen.screenView.performClick();
		assertEquals(Color.WHITE, backgroundColor(screen.screenView));
		screen.screenBackBtn.performClick();
		assertEquals(View.GONE, screen.screenView.getVisibility());
		// Going back hides the screen light and restores the brightness saved in currentLight.
		assertEquals(screen.currentLight, screen.getWindow().getAttributes().screenBrightness, 0f);

		screen.policeBtn.performClick();
		// After 50 ms the police light is black, at 100 ms blue, and at 400 ms red. After going
		// back it is hidden and still red a second later, so the cycle has stopped.
		idle(50);
		assertEquals(Color.BLACK, backgroundColor(screen.policeView));
		idle(50);
		assertEquals(Color.BLUE, backgroundColor(screen.policeView));
		idle(50 + 50 + 50 + 150);
		assertEquals(Color.RED, backgroundColor(screen.policeView));
		screen.policeBackBtn.performClick();
		idle(1000);
		assertEquals(View.GONE, screen.policeView.getVisibility());
		assertEquals(Color.RED, backgroundColor(screen.policeView));
	}

	@Test
	public void flashSettingsAreSaved() {
		SetFlashActivity screen = Robolectric.buildActivity(SetFlashActivity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// Income flash starts checked; a click unchecks it and saves false.
		assertEquals(R.drawable.checkbox_checked, backgroundRes(screen.content1));
		screen.findViewById(R.id.set_item1).performClick();
		assertFalse(prefs.getBoolean("incomeFlash", true));
		assertEquals(R.drawable.checkbox_uncheck, backgroundRes(screen.content1));

		screen.findViewById(R.id.set_item2).performClick();
		// Item 3 of the mode dialog is saved as flashMode 3, and its label is shown.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals(3, prefs.getInt("flashMode", 0));
		assertEquals("一直亮", screen.content2.getText().toString());

		screen.findViewById(R.id.set_item4).performClick();
		AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
		// The hours dialog lists 24 hours, all on by default. Tapping hour 0 and confirming saves
		// a 24-character string with 0 at that hour and 1 elsewhere.
		shadowOf(hours.getListView()).populateItems();
		shadowOf(hours.getListView()).performItemClick(0);
		hours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("011111111111111111111111", prefs.getString("flashPoint", ""));
	}

	@Test
	public void lightSettingsSaveAndSendTheShortcut() {
		SetLightActivity screen = Robolectric.buildActivity(SetLightActivity.class).setup().get();
		screen.findViewById(R.id.set_item2).performClick();
		// A click on the second row unchecks auto-open and saves false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("autoOpenFlash", true));
		assertEquals(R.drawable.checkbox_uncheck, backgroundRes(screen.content2));

		screen.findViewById(R.id.set_item3).performClick();
		// The shortcut is the app's first broadcast; it names the torch and targets LightActivity.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("手电筒", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LightActivity.class.getName(), target.getComponent().getClassName());

		screen.findViewById(R.id.set_item1).performClick();
		assertEquals(LightActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noteAnimatesWhileShown() {
		NoteActivity screen = Robolectric.buildActivity(NoteActivity.class).setup().get();
		// The note screen's floating image has a bitmap and animates while shown; back finishes
		// the activity.
		assertTrue(screen.floatImage.animAble);
		assertTrue(screen.floatImage.bgBitmap != null);
		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
