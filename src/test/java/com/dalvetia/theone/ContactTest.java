/*
 * Tests the contact grid screen. open installs seven fake contacts, starts ContactActivity from
 * home tile 2, and waits for the screen's contacts query to fill the grid adapter. The tests then
 * read the cells, tap the letter bar, and use each contact's menu to set, preview or delete a
 * picture. Pictures are files under TuyaImageManager.TUYA_PATH named after the contact, written
 * with the helpers in CallScreenTest.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactTest {
	ContactActivity screen;
	GridView grid;

	/** Opens the contacts from home tile 2 and waits for the contacts query. */
	void open() throws Exception {
		// The rows include a second Bob and a contact with an empty name; the grid is expected to
		// show five entries, without those two.
		FakeContacts.install(new String[] {"Bob", "bob", "3"}, new String[] {"Amy Li", "amy li", "1"},
				new String[] {"Bob", "bob", "4"}, new String[] {"", "c", "5"}, new String[] {"张伟", "zhang wei", "6"},
				new String[] {"Ann", "ann", "2"}, new String[] {"李娜", "李娜", "7"});
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_item2).performClick();
		screen = Robolectric.buildActivity(ContactActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		grid = (GridView) screen.findViewById(R.id.list_view);
		// Polls up to 200 times, sleeping 10 ms and idling each time, about 2 s in all, until the
		// adapter is set on the main thread.
		for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Lays out the grid children so getChildAt can reach each cell.
		shadowOf(grid).populateItems();
	}

	String name(int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.contact_item_name)).getText().toString();
	}

	Bitmap picture(int position) {
		View image = grid.getChildAt(position).findViewById(R.id.contact_item_image);
		return ((BitmapDrawable) image.getBackground()).getBitmap();
	}

	void touchLetter(char letter) {
		View bar = screen.findViewById(R.id.letter_view);
		// Aims at the middle of the letter's band. For example, index 2 in a 20-letter bar 400 px
		// tall gives y = 2.5 × 400 / 20 = 50.
		float y = (ContactLetterView.LETTERS.indexOf(letter) + 0.5f) * bar.getHeight() / ContactLetterView.LETTERS.length();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void listsContactsAndJumpsByLetter() throws Exception {
		open();
		// The screen should have closed the query cursor once it read the rows.
		assertTrue(FakeContacts.last.isClosed());
		assertEquals(5, grid.getAdapter().getCount());
		String[] names = {"Amy Li", "Ann", "Bob", "张伟", "李娜"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], name(i));
			// Contacts without a picture share one bgSmall bitmap instance, hence assertSame.
			assertSame(screen.bgSmall, picture(i));
		}

		View overlay = screen.findViewById(R.id.overlay_view);
		TextView letter = (TextView) screen.findViewById(R.id.letter_text);
		// No contact starts with C, so the letter overlay stays hidden; B and # show it, and it
		// hides again after 1 s.
		touchLetter('C');
		assertEquals(View.GONE, overlay.getVisibility());
		touchLetter('B');
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("B", letter.getText().toString());
		touchLetter('#');
		assertEquals("#", letter.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	void menu(int position, int which) {
		// Taps a cell, then picks an item from its menu: 0 sets a picture, 1 previews, 2 deletes.
		shadowOf(grid).performItemClick(position);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	@Test
	public void setsPreviewsAndDeletesAPicture() throws Exception {
		open();
		menu(1, 0);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("android.intent.action.GET_CONTENT", picker.intent.getAction());
		// With no temp picture on disk, setting fails with a toast. After writing one, the same
		// result is saved as Ann's picture (grid position 1).
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, screen.bgAddNoteView.getVisibility());
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		CallScreenTest.writePicture("temp", Color.RED);
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		shadowOf(grid).populateItems();
		assertTrue(new File(TuyaImageManager.TUYA_PATH + "Ann").exists());
		CallScreenTest.assertColor(Color.RED, picture(1).getPixel(5, 5));

		menu(1, 1);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("Ann", preview.getStringExtra("contactName"));

		menu(1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(grid).populateItems();
		assertFalse(new File(TuyaImageManager.TUYA_PATH + "Ann").exists());
		assertSame(screen.bgSmall, picture(1));
	}

	@Test
	public void cachedPictureIsReadAgainAfterRemove() throws Exception {
		// Pictures are cached by name, so rewriting the file does not change the result until
		// removeHeadImage clears the entry. A name with no file gives null.
		CallScreenTest.writePicture("Amy", Color.RED);
		Bitmap first = TuyaImageManager.getHeadImageBitmap("Amy");
		CallScreenTest.writePicture("Amy", Color.BLUE);
		assertSame(first, TuyaImageManager.getHeadImageBitmap("Amy"));
		TuyaImageManager.removeHeadImage("Amy");
		Bitmap second = TuyaImageManager.getHeadImageBitmap("Amy");
		assertNotSame(first, second);
		CallScreenTest.assertColor(Color.BLUE, second.getPixel(0, 0));
		assertEquals(null, TuyaImageManager.getHeadImageBitmap("Nobody"));
	}
}
