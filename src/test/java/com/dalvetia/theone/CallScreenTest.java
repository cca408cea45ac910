/*
 * Tests the call overlay end to end. A phone-state or outgoing-call broadcast reaches the app, the
 * main looper is idled so the receiver runs, and runService then acts as the system by creating,
 * starting or destroying CallService for whatever start or stop request the app made. windows and
 * overlay read the CallView windows back from the shadow window manager. Each test seeds the fake
 * contacts provider first and then checks the ViewCall fields the overlay shows. The order
 * broadcast, idle, runService matters: the start request only exists once the receiver has run.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until the first start request is seen; later requests go to this same controller, as
	 * repeated startService calls reach a running service.
	 */
	ServiceController<CallService> service;

	@Before
	public void contacts() {
		// Two contacts whose numbers carry area codes, so a ring from either one should show both
		// a contact name and a city.
		FakeContacts.install(new String[] {"张伟", "zhang wei", "01088888888"}, new String[] {"周杰", "zhou jie", "02087654321"});
	}

	/** What the phone does with the app's startService and stopService calls. */
	void runService() {
		// A stop request is checked before any start, so a decline or hide that stopped the
		// service tears the overlay down. Any start request still queued is left for a later call.
		if (shadowOf(app).getNextStoppedService() != null) {
			service.destroy();
			return;
		}
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null)
			return;
		if (service == null)
			service = Robolectric.buildService(CallService.class, started).create();
		// Flags 0 and start id 1; every start request is delivered with these same values.
		service.startCommand(0, 1);
	}

	void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		// Runs the receiver now, so the start request it makes is queued before runService looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		runService();
	}

	/** The call screens laid over the other windows. */
	List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = new ArrayList<View>(wm.getViews());
		// The shadow window manager lists every added view, so anything that is not a CallView is
		// dropped; the list is empty when no call screen is up.
		views.removeIf(view -> !(view instanceof CallView));
		return views;
	}

	CallView overlay() {
		// Null when no call screen is up, which is how tests assert that the overlay was removed.
		return windows().isEmpty() ? null : (CallView) windows().get(0);
	}

	ViewCall ring(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		// Fails with a null pointer if the number shows no overlay, so only use this for numbers
		// that do.
		return overlay().viewCall;
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void ringingFromAContactShowsNameLocationStyleAndAnimation() {
		ViewCall call = ring("01088888888");
		assertEquals("张伟", call.nameView.getText().toString());
		assertEquals("北京", call.locationView.getText().toString());
		assertTrue(call instanceof ViewIphone);
		// The first background animation should be running, on a 320-pixel-wide background bitmap.
		assertEquals(0, overlay().bgView.animIndex);
		assertTrue(overlay().bgView.animAble);
		assertEquals(320, overlay().bgView.bgBitmap.getWidth());
		// While ringing, the screen offers slide, decline and hide, and none of the in-call
		// buttons.
		assertTrue(shown(call.slideLayout) && shown(call.declineBtn) && shown(call.hideBtn));
		assertFalse(shown(call.hangupBtn) || shown(call.answerBtn) || shown(call.hfBtn));
	}

	void slide(View thumb, float distance) {
		long t = SystemClock.uptimeMillis();
		// Down at x 10, a move by the given distance, then up at the same spot, all stamped with
		// one time.
		thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
	}

	@Test
	public void slidingToTheEndAnswersAndShowsTalkingControls() {
		ViewCall call = ring("13800138000");
		assertEquals("13800138000", call.nameView.getText().toString());
		assertEquals("中国移动", call.locationView.getText().toString());
		// Half the slide range does not answer, and the thumb should snap back to 0.
		slide(call.slideBtn, call.slideMax / 2);
		assertFalse(call.talking);
		assertEquals(0f, call.slideBtn.getTranslationX(), 0f);

		// The full slideMax answers, swaps to the in-call buttons and starts the call timer at
		// 00:00.
		slide(call.slideBtn, call.slideMax);
		assertTrue(call.talking);
		assertTrue(shown(call.hangupBtn) && shown(call.hfBtn));
		assertFalse(shown(call.slideLayout) || shown(call.declineBtn));
		assertEquals("00:00", call.timeView.getText().toString());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Each click on the hands-free button flips the speakerphone, so two clicks bring it back
		// off.
		call.hfBtn.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		call.hfBtn.performClick();
		assertFalse(audio.isSpeakerphoneOn());

		// Off-hook alone keeps the overlay when yesHide is unset; idle then removes it through the
		// stop request that phoneState passes to runService.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertTrue(overlay() != null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(overlay());
	}

	@Test
	public void buttonModeDeclineAndHideRemoveTheOverlay() {
		// answerMode 1 replaces the slider with an answer button.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("answerMode", 1).commit();
		ViewCall call = ring("01088888888");
		assertTrue(shown(call.answerBtn) && !shown(call.slideLayout));
		call.declineBtn.performClick();
		// The decline has the app stop the service; this call sees the stop, destroys the service
		// and so removes the window.
		runService();
		assertNull(overlay());

		ring("01088888888").hideBtn.performClick();
		runService();
		assertNull(overlay());
	}

	@Test
	public void offHookWithYesHideRemovesTheOverlay() {
		// With yesHide set, going off-hook should remove the overlay, unlike the default seen in
		// the slide test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("yesHide", true).commit();
		ring("01088888888");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		runService();
		assertNull(overlay());
	}

	@Test
	public void outgoingCallHasNoAnswerControlsAndShortNumbersShowNothing() {
		// An outgoing number with area code 0755; the overlay should show it as an outgoing call,
		// with only the hang-up and hands-free buttons.
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, "075512345678");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		runService();
		ViewCall call = overlay().viewCall;
		assertFalse(CallService.isIncome);
		assertEquals("深圳", call.locationView.getText().toString());
		assertTrue(shown(call.hangupBtn) && shown(call.hfBtn));
		assertFalse(shown(call.slideLayout) || shown(call.answerBtn) || shown(call.declineBtn));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		// A three-digit number should get no overlay at all.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "110");
		assertNull(overlay());
	}

	@Test
	public void ringingTurnsTheTorchOnWithIncomeFlash() throws Exception {
		// Registers camera 0 so the flash control has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Mode 3 is "一直亮": the torch stays on until the call is answered.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("flashMode", 3).commit();
		ring("01088888888");
		// A battery broadcast at 80 of 100, sent while ringing and delivered by the idle below
		// before the flash is checked.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100);
		app.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		FlashControl flash = overlay().flashControl;
		// Waits up to 200 × 20 ms = 4 s for the flash control thread to exist and finish, because
		// the torch is driven from that thread.
		for (int i = 0; i < 200 && (flash.controlThread == null || flash.controlThread.isAlive()); i++)
			Thread.sleep(20);
		assertTrue(flash.flashOn);
		assertEquals("torch", flash.mCamera.getParameters().getFlashMode());
	}

	static void writePicture(String name, int color) throws Exception {
		// Writes a 64×96 JPEG of one colour, named after the contact, into the folder the app
		// reads pictures from. JPEG is lossy, so colours are compared with assertColor's
		// tolerance.
		new File(TuyaImageManager.TUYA_PATH).mkdirs();
		Bitmap picture = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		FileOutputStream out = new FileOutputStream(TuyaImageManager.TUYA_PATH + name);
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	static void assertColor(int expected, int actual) {
		// Allows 8 per channel for JPEG loss and ignores alpha.
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	@Test
	public void previewsTheDefaultAndAContactsPicture() throws Exception {
		// Home tile 1 opens the preview with no contact, so the overlay should show the
		// unknown-number and unknown-location placeholders.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_item1).performClick();
		Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		runService();
		assertEquals("未知号码", overlay().viewCall.nameView.getText().toString());
		assertEquals("未知归属地", overlay().viewCall.locationView.getText().toString());

		writePicture("周杰", Color.MAGENTA);
		// Previewing a named contact should pick up that contact's picture and the city of its 020
		// number.
		Intent preview = new Intent(app, PreviewActivity.class).putExtra("contactName", "周杰");
		Robolectric.buildActivity(PreviewActivity.class, preview).setup();
		runService();
		assertEquals("周杰", overlay().viewCall.nameView.getText().toString());
		assertEquals("广州", overlay().viewCall.locationView.getText().toString());
		assertColor(Color.MAGENTA, overlay().bgView.bgBitmap.getPixel(100, 100));
		// The second preview should replace the first call screen rather than stack a second
		// window.
		assertEquals(1, windows().size());
	}

	@Test
	public void createMatchBitmapCropsTheCentre() {
		// A 400×200 bitmap whose right half is blue. The centre square x 100..300 scaled to
		// 100×100 puts x 10 in the transparent left part and x 90 in the blue part. The source
		// should be recycled afterwards.
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wide);
		canvas.clipRect(200, 0, 400, 200);
		canvas.drawColor(Color.BLUE);
		Bitmap square = PreviewActivity.createMatchBitmap(wide, 100, 100);
		assertEquals(100, square.getWidth());
		assertEquals(100, square.getHeight());
		assertEquals(0, Color.alpha(square.getPixel(10, 50)));
		assertEquals(Color.BLUE, square.getPixel(90, 50));
		assertTrue(wide.isRecycled());

		// A 100×400 bitmap with a black top half (the default Paint draws black) and a green
		// bottom half. Its centre rows 150..250 scaled to 50 put row 5 near source row 160 (black)
		// and row 45 near row 240 (green).
		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.GREEN);
		new Canvas(tall).drawRect(0, 0, 100, 200, new android.graphics.Paint());
		square = PreviewActivity.createMatchBitmap(tall, 50, 50);
		assertEquals(50, square.getHeight());
		assertEquals(Color.BLACK, square.getPixel(25, 5));
		assertEquals(Color.GREEN, square.getPixel(25, 45));
	}
}
