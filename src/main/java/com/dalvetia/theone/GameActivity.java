/*
 * A bubble-popping game. GameView holds the bubbles as Dlayer objects and redraws them every 5 ms
 * while the activity is resumed. On each touch-down, every bubble gets the point through
 * pointDown. The bubbles that then report removeAble are removed and counted, fresh Dbubble
 * objects refill the list, and the score text is updated. The list is rebuilt whenever the view's
 * size changes, because each bubble is built from the view's width and height.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pop the bubbles: a tap on a bubble pops it, a new one comes in, and the top bar counts the
 * popped ones.
 */
public class GameActivity extends Activity {
	static final int BUBBLE_COUNT = 6;

	TextView topText;
	GameView gameView;
	/**
	 * The count of popped bubbles. It only grows, and it survives size changes because
	 * onSizeChanged clears the bubbles but not the score.
	 */
	int score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		MainActivity.setTopbarColor(this);
		topText = (TextView) findViewById(R.id.top_text);
		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gameView = new GameView(this);
		((FrameLayout) findViewById(R.id.game_layout)).addView(gameView);
		// Shows a score of 0 before the first tap.
		updateScore();
	}

	void updateScore() {
		topText.setText("戳泡泡  得分：" + score);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.setAnimAble(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the loop while paused keeps the handler from redrawing a view that is not
		// shown.
		gameView.setAnimAble(false);
	}

	/**
	 * Moves its bubbles the way CallBgView moves its layers: a redraw every 5 ms while animAble.
	 */
	class GameView extends View {
		List<Dlayer> bubbles = new ArrayList<Dlayer>();
		Bitmap bubble;
		boolean animAble;
		private final Handler handler = new Handler();
		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				invalidate();
				// The runnable reposts itself, so a single post keeps the loop running until
				// removeCallbacks stops it.
				handler.postDelayed(drawRunnable, 5);
			}
		};

		GameView(Context context) {
			super(context);
			// The bitmap is read from the class path with getResourceAsStream, not through the
			// Android resource system.
			bubble = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/bubble.png"));
		}

		void setAnimAble(boolean able) {
			animAble = able;
			// Removing any pending post first means repeated calls never leave two loops running,
			// which would redraw twice as often.
			handler.removeCallbacks(drawRunnable);
			if (animAble)
				handler.postDelayed(drawRunnable, 5);
		}

		/**
		 * Tops the bubbles up to BUBBLE_COUNT, sized for the view.
		 */
		void addBubbles() {
			// This also runs after pops, so the list always returns to BUBBLE_COUNT.
			while (bubbles.size() < BUBBLE_COUNT)
				bubbles.add(new Dbubble(getWidth(), getHeight(), getResources().getDisplayMetrics().density, bubble));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// This also runs at the first layout, and that is when the first bubbles are made,
			// because width and height are 0 before it.
			bubbles.clear();
			addBubbles();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (Dlayer layer : bubbles)
				layer.draw(canvas, animAble);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Iterator<Dlayer> it = bubbles.iterator();
				while (it.hasNext()) {
					Dlayer layer = it.next();
					// Every bubble tests the point, so one tap on overlapping bubbles can pop
					// several of them, each scoring 1.
					layer.pointDown(event.getX(), event.getY());
					if (layer.removeAble) {
						// Removing through the iterator avoids a ConcurrentModificationException
						// during the loop.
						it.remove();
						score++;
					}
				}
				addBubbles();
				updateScore();
				invalidate();
			}
			return true;
		}
	}
}
