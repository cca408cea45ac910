/*
 * A view that slowly pans through a tall background image, reversing at each end and switching to
 * the next of four images with a fade. init must run first with the view size; it creates the
 * offscreen resultBitmap and loads the first image. While animAble is set, drawRunnable
 * invalidates every 5 ms. Each onDraw then moves the window one pixel in consolDraw, paints it
 * into resultBitmap and copies that to the screen.
 */
package com.dalvetia.theone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class FloatImage extends View {
	static final Random random = new Random();
	BitmapFactory.Options opts = new BitmapFactory.Options();
	Bitmap bgBitmap, resultBitmap;
	int bitWidth, bitHeight;
	int scaleHeight;
	Rect viewRect, bitRect;
	Canvas mCanvas;
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint();
	int top;
	int bitIndex;
	private final Handler handler = new Handler();
	private final Runnable drawRunnable = new Runnable() {
		public void run() {
			if (animAble) {
				invalidate();
				handler.postDelayed(drawRunnable, 5);
			}
		}
	};
	boolean animAble;
	boolean isUp = true;
	Paint paint = new Paint();
	int alpha = 255;

	public FloatImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatImage(Context context) {
		super(context);
	}

	void init(int width, int height) {
		viewRect = new Rect(0, 0, width, height);
		opts.inTargetDensity = new TypedValue().density;

		mCanvas = new Canvas();
		resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(resultBitmap);
		
		// decodeBitmap increments the index before loading, so the first image is a random one of
		// bg1 to bg4.
		bitIndex = random.nextInt(4);
		decodeBitmap();
		
		textPaint.setTextSize(20);
		textPaint.setColor(0xffffffff);
		invalidate();
	}
	
	void decodeBitmap() {
		bitIndex++;
		if (bitIndex == 4) {
			bitIndex = 0;
		}
		if (bgBitmap != null) {
			bgBitmap.recycle();
		}
		try (InputStream in = getClass().getResourceAsStream("/res/drawable-xhdpi/bg" + (bitIndex + 1) + ".jpg")) {
			bgBitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
		}
		// The image is requested at view width and twice view height. scaleHeight is the view
		// height in bitmap pixels, so a 1440-wide bitmap on a 720x1280 view gives scale 2 and
		// scaleHeight 2560.
		bgBitmap = PreviewActivity.createMatchBitmap(bgBitmap, viewRect.width(), viewRect.height() * 2);
		bitWidth = bgBitmap.getWidth();
		bitHeight = bgBitmap.getHeight();
		float scale = bitWidth * 1.0f / viewRect.width();
		scaleHeight = (int)(viewRect.height() * scale);
		bitRect = new Rect(0, 0, bitWidth, scaleHeight);
	}

	void setAnimAble(boolean able) {
		animAble = able;
		if (animAble) {
			handler.postDelayed(drawRunnable, 5);
		} else {
			handler.removeCallbacks(drawRunnable);
		}
	}

	void freeBitmap() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBitmap != null) {
			consolDraw();
			canvas.drawBitmap(resultBitmap, 0, 0, null);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	void consolDraw() {
		if (isUp) {
			top++;
			// At either end the direction flips and the next image is loaded with alpha 0.
			if (top + scaleHeight > bitHeight) {
				top = bitHeight - scaleHeight;
				isUp = false;
				decodeBitmap();
				alpha = 0;
			}
		} else {
			top--;
			if (top < 0) {
				top = 0;
				isUp = true;
				decodeBitmap();
				alpha = 0;
			}
		}
		bitRect.set(0, top, bitWidth, top + scaleHeight);
		// alpha rises by 2 up to 150 over 75 frames, then jumps to 255 on the 76th. Because
		// resultBitmap keeps the last frame, the partly transparent new image blends over the old
		// one.
		if (alpha < 255) {
			alpha += 2;
			if (alpha > 150) {
				alpha = 255;
			}
			paint.setAlpha(alpha);
		}
		mCanvas.drawBitmap(bgBitmap, bitRect, viewRect, paint);
	}
}
