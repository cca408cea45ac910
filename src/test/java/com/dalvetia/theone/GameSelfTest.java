/*
 * Tests the bubble game and the about screen, each opened from its home tile. positions draws the
 * game view once onto an off-screen bitmap, which steps the bubbles a frame, and copies their
 * coordinates. So two calls differ while the game runs and match once it is paused.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSelfTest {
	/**
	 * Built fresh for each test, since JUnit makes a new instance per test method.
	 */
	MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

	static void tap(GameActivity.GameView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static float[] positions(GameActivity.GameView view) {
		// Drawing onto a bitmap of the view's size runs one frame, which moves the bubbles before
		// they are read.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		float[] xy = new float[view.bubbles.size() * 2];
		for (int i = 0; i < view.bubbles.size(); i++) {
			xy[2 * i] = view.bubbles.get(i).x;
			xy[2 * i + 1] = view.bubbles.get(i).y;
		}
		return xy;
	}

	@Test
	public void tappingABubblePopsItAndScores() {
		home.findViewById(R.id.main_item5).performClick();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		GameActivity game = controller.get();
		GameActivity.GameView view = game.gameView;
		TextView score = (TextView) game.findViewById(R.id.top_text);
		assertEquals(GameActivity.BUBBLE_COUNT, view.bubbles.size());
		// Two frames in a row should move the first bubble.
		assertNotEquals(positions(view)[0], positions(view)[0]);

		// Lined up down the left edge, away from the top right corner.
		for (int i = 0; i < view.bubbles.size(); i++)
			view.bubbles.get(i).setPosition(0, i * 60);
		// With every bubble lined up 60 px apart on the left edge, a tap near the top-right corner
		// hits none, and the score stays 0.
		tap(view, view.getWidth() - 5, 5);
		assertEquals("戳泡泡  得分：0", score.getText().toString());

		Dlayer target = view.bubbles.get(2);
		// Taps the centre of bubble 2. It scores one point and is replaced, so the count stays at
		// BUBBLE_COUNT but that object is gone.
		tap(view, target.x + target.width / 2, target.y + target.height / 2);
		assertEquals("戳泡泡  得分：1", score.getText().toString());
		assertEquals(GameActivity.BUBBLE_COUNT, view.bubbles.size());
		assertFalse(view.bubbles.contains(target));

		// Once paused, drawing should no longer move the bubbles.
		controller.pause();
		float[] before = positions(view);
		assertEquals(before[2], positions(view)[2], 0f);
	}

	@Test
	public void aboutShowsTheVersion() {
		home.findViewById(R.id.set_item5).performClick();
		SelfActivity about = Robolectric.buildActivity(SelfActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("关于", ((TextView) about.findViewById(R.id.top_text)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.self_version)).getText().toString());
	}
}
