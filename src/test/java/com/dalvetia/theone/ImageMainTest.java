/*
 * Tests the blur screen and the blur itself. The picker result is read from a temp file written
 * beforehand, and setting the result saves it as the DEFAULT_HEAD picture and selects it as the
 * call background. That picture is then checked on a new CallView. blurSoftensASharpEdge traces
 * the box blur on a sharp black-and-white corner.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMainTest {
	@Test
	public void blurredPictureBecomesTheCallBackground() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.set_image_blur).performClick();
		ImageMainActivity screen = Robolectric.buildActivity(ImageMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		File background = new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD");
		// Deleted first so the exists checks below only see what this test wrote.
		background.delete();

		screen.findViewById(R.id.image_set).performClick();
		// Setting before choosing a picture gives a toast and writes nothing.
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(background.exists());

		screen.findViewById(R.id.image_choose).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("image/*", picker.intent.getType());
		CallScreenTest.writePicture("temp", Color.YELLOW);
		// A cancelled pick leaves blurBitmap null.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertNull(screen.blurBitmap);
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		// The preview should show the very blurred bitmap the screen holds.
		assertSame(screen.blurBitmap, ((BitmapDrawable) screen.previewView.getDrawable()).getBitmap());

		screen.findViewById(R.id.image_set).performClick();
		assertEquals("已设为来电背景", ShadowToast.getTextOfLatestToast());
		assertTrue(background.exists());
		// headIndex 4 selects the saved picture, so a new call view should draw yellow.
		// freeResource releases its bitmaps afterwards.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(screen).getInt("headIndex", 0));
		CallView call = new CallView(screen, "******", true);
		CallScreenTest.assertColor(Color.YELLOW, call.bgBitmap.getPixel(100, 100));
		call.freeResource();
	}

	@Test
	public void blurSoftensASharpEdge() {
		// Black, with a white bottom-right quarter.
		Bitmap sharp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		sharp.eraseColor(Color.BLACK);
		Canvas canvas = new Canvas(sharp);
		canvas.clipRect(10, 10, 20, 20);
		canvas.drawColor(Color.WHITE);
		// Radius 2 averages 5 pixels in each direction, with results truncated: 255 × 9 / 25 =
		// 91.8 gives 91. Pixel (3,3) sees only black and (16,16) only white.
		Bitmap soft = ImageMainActivity.blur(sharp, 2);
		assertEquals(Color.BLACK, soft.getPixel(3, 3));
		assertEquals(Color.WHITE, soft.getPixel(16, 16));
		// 3 of the 5 columns and 3 of the 5 rows around the corner are white: 255 * 9 / 25.
		assertEquals(Color.rgb(91, 91, 91), soft.getPixel(10, 10));
		// Along the edge, only the rows mix.
		assertEquals(Color.rgb(153, 153, 153), soft.getPixel(16, 10));
	}
}
