/*
 * Draws 27 evenly spaced letters and maps the y position of a touch to one of them. The listener
 * is called only when the touched index changes. The choose field is shared by onTouchEvent and
 * onDraw: every touch event sets it or clears it, then asks for a redraw, so the touched letter
 * stays highlighted until the finger lifts.
 */
package com.dalvetia.theone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar at the right edge of the contacts grid: "#" and A-Z from top to bottom. Touching
 * or sliding over it reports the letter under the finger, once per change.
 */
public class ContactLetterView extends View {
	static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	OnTouchingLetterChangedListener listener;
	/**
	 * The touched letter's index, or -1 when the bar is not touched.
	 */
	int choose = -1;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContactLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height. A 540px bar gives rows of 20px.
		float rowHeight = getHeight() * 1f / LETTERS.length();
		// The text size is 80% of the smaller of row height and bar width, so the letters also fit
		// when the bar is narrow.
		paint.setTextSize(Math.min(rowHeight, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == choose ? 0xff1e88e5 : 0xff616161);
			// The baseline sits at 0.8 of each row, so letter i is drawn inside row i.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, rowHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The cast truncates, so y=150 on a 540px bar gives 150/540*27=7.5, which becomes 7, the
		// letter "G". A y slightly above the top also truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose && index >= 0 && index < LETTERS.length()) {
			choose = index;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
