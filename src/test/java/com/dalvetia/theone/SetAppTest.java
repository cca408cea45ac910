/*
 * Robolectric tests that drive the settings screen, then check that the call screen obeys what was
 * saved. Each row is clicked and an item is picked from the dialog it opens. The test then reads
 * the label shown and the value stored in the default SharedPreferences. preview() then goes the
 * same way as a real preview: activity, started service intent, CallService, its CallView. Because
 * prefs is shared, each test's writes must come before the CallView it builds.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetAppTest {
	/**
	 * Expected colours of pixel (2, 2) in the call background bitmap for background one and
	 * background three.
	 */
	static final int BG1 = 0xff1e3a5f, BG3 = 0xff1e5f3a;
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** The default call preview, as home tile 1 starts it. */
	CallView preview() {
		// The activity must start a service for the next line to find an intent; startCommand(0,
		// 1) runs the service's start handling, which builds mView.
		Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("loadDefault", true)).setup();
		Intent started = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get().mView;
	}

	static List<Dlayer> layers(CallView call) {
		// Reads a private field by name, so renaming layerList in the background view breaks this
		// helper.
		return ReflectionHelpers.getField(call.bgView, "layerList");
	}

	/**
	 * The click must open an AlertDialog list, since the latest dialog is taken; which is the
	 * zero-based item index.
	 */
	void choose(SetAppActivity screen, int row, int which) {
		screen.findViewById(row).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	@Test
	public void choicesAreSavedShownAndFollowedByTheCallScreen() {
		SetAppActivity screen = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		// These labels come from defaults, because nothing has been saved yet in this test.
		assertEquals("iPhone风格", screen.content1.getText().toString());
		assertEquals("爱心", screen.content2.getText().toString());
		assertEquals("滑动接听", screen.content4.getText().toString());
		assertEquals("背景一", screen.content5.getText().toString());
		assertEquals(R.drawable.checkbox_checked, ScreensTest.backgroundRes(screen.content3));
		assertEquals(R.drawable.checkbox_uncheck, ScreensTest.backgroundRes(screen.content6));

		// Row 1 item 1 gives "Android风格", row 2 item 2 gives "泡泡", row 4 item 1 stores answerMode
		// 1, and row 5 item 2 gives "背景三".
		choose(screen, R.id.set_item1, 1);
		choose(screen, R.id.set_item2, 2);
		choose(screen, R.id.set_item4, 1);
		choose(screen, R.id.set_item5, 2);
		// A single click flips the unchecked row 6 box, so yesHide becomes true.
		screen.findViewById(R.id.set_item6).performClick();
		assertEquals("Android风格", screen.content1.getText().toString());
		assertEquals("泡泡", screen.content2.getText().toString());
		assertEquals("背景三", screen.content5.getText().toString());
		assertEquals(1, prefs.getInt("answerMode", 0));
		assertTrue(prefs.getBoolean("yesHide", false));

		// The preview is built after the choices, so it must read the saved values.
		CallView call = preview();
		assertTrue(call.viewCall instanceof ViewAndroid);
		assertEquals(1, call.viewCall.answerMode);
		assertEquals(CallBgView.BUBBLE_COUNT, layers(call).size());
		assertTrue(layers(call).get(0) instanceof Dbubble);
		CallScreenTest.assertColor(BG3, call.bgBitmap.getPixel(2, 2));

		// Clicking turns the default-on animation box off, so the next preview has no layers and
		// animAble is false.
		screen.findViewById(R.id.set_item3).performClick();
		assertFalse(prefs.getBoolean("animOpen", true));
		assertEquals(R.drawable.checkbox_uncheck, ScreensTest.backgroundRes(screen.content3));
		call = preview();
		assertTrue(layers(call).isEmpty());
		assertFalse(call.bgView.animAble);
	}

	@Test
	public void randomNeverPicksTheRandomEntry() {
		// Storing the last index in each list selects the random entry.
		prefs.edit().putInt("callStyle", SetAppActivity.STYLE_NAMES.length - 1)
				.putInt("animIndex", SetAppActivity.ANIM_NAMES.length - 1).commit();
		Set<Class<?>> styles = new HashSet<Class<?>>();
		Set<Integer> anims = new HashSet<Integer>();
		// Thirty builds must give all three style classes and at least two animation indexes.
		for (int i = 0; i < 30; i++) {
			CallView call = new CallView(app, "******", true);
			styles.add(call.viewCall.getClass());
			anims.add(call.bgView.animIndex);
			call.freeResource();
		}
		assertEquals(3, styles.size());
		assertTrue(anims.size() > 1);
		for (int anim : anims)
			assertTrue(anim >= 0 && anim < SetAppActivity.ANIM_NAMES.length - 1);
	}

	@Test
	public void customBackgroundFallsBackToBg1WithoutAPicture() {
		// With no saved picture, head index 4 falls back to background one's colour.
		new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD").delete();
		prefs.edit().putInt("headIndex", 4).commit();
		CallScreenTest.assertColor(BG1, new CallView(app, "******", true).bgBitmap.getPixel(2, 2));
	}
}
