/*
 * Draws a call-screen background bitmap and, over it, a set of animated sprite layers that are
 * redrawn about every 5 ms while animation is enabled. init() reads the animation preferences
 * once, loads the shared sprite bitmaps and fills the layer list through logic(). setBgBitmap()
 * supplies the background, and setAnimAble() starts or stops the redraw loop. Layers are drawn
 * only while a background bitmap is present, and clearing the background also stops the loop.
 */
package com.dalvetia.theone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CallBgView extends View {

	Bitmap bgBitmap;
	
	/**
	 * The sprite bitmaps are static, so they are decoded from the classpath once and shared by
	 * every instance in the process.
	 */
	static Bitmap heart;
	static Bitmap firefly;
	static Bitmap bubble;
	static Bitmap star;
	static Bitmap halo;

	static final int HEART_COUNT = 15;
	static final int FIREFLY_COUNT = 30;
	static final int BUBBLE_COUNT = 12;
	static final int STAR_COUNT = 50;
	static final int HALO_COUNT = 15;

	int screenWidth;
	int screenHeight;
	float density;

	private List<Dlayer> layerList = new ArrayList<Dlayer>();

	boolean animOpen;
	/**
	 * -1 marks that the preferences have not been read yet, and init() reads them only while it is
	 * still -1.
	 */
	int animIndex = -1;
	boolean animAble;
	
	private final Handler handler = new Handler();
	private final Runnable drawRunnable = new Runnable() {
		public void run() {
			invalidate();
			// Reposts itself, so one post from setAnimAble(true) keeps invalidating until
			// removeCallbacks stops it.
			handler.postDelayed(drawRunnable, 5);
		}
	};
	
	public CallBgView(Context context) {
		super(context);
	}

	public CallBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	void init() {
		if (animIndex == -1) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			animOpen = prefs.getBoolean("animOpen", true);
			animIndex = prefs.getInt("animIndex", 0);
			// The last entry of ANIM_NAMES picks one of the other effects at random: with n names,
			// a stored n-1 becomes nextInt(n-1), which is 0..n-2.
			if (animIndex == SetAppActivity.ANIM_NAMES.length - 1) {
				Random r = new Random();
				animIndex = r.nextInt(SetAppActivity.ANIM_NAMES.length - 1);
			}
		}

		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Height is reduced by 25 dp, for example 50 px at density 2.0.
		screenHeight = getResources().getDisplayMetrics().heightPixels
				- (int) (density * 25);

		if (heart == null) {
			heart = BitmapFactory.decodeStream(this.getClass()
					.getResourceAsStream("/res/drawable/heart.png"));
		}
		if (firefly == null) {
			firefly = BitmapFactory.decodeStream(this.getClass()
					.getResourceAsStream("/res/drawable/firefly.png"));
		}
		if (bubble == null) {
			bubble = BitmapFactory.decodeStream(this.getClass()
					.getResourceAsStream("/res/drawable/bubble.png"));
		}
		if (star == null) {
			star = BitmapFactory.decodeStream(this.getClass()
					.getResourceAsStream("/res/drawable/star.png"));
		}
		if (halo == null) {
			halo = BitmapFactory.decodeStream(this.getClass()
					.getResourceAsStream("/res/drawable/halo.png"));
		}

		if (animOpen) {
			// The list is cleared first because logic() only tops it up to its count, so layers
			// built for an earlier screen size would otherwise be kept.
			layerList.clear();
			logic();
		}
		
		textPaint.setColor(0xff00aaff);
		textPaint.setTextSize(30);
	}

	private void drawDynamic(Canvas canvas) {
		for (Dlayer layer : layerList) {
			layer.draw(canvas, animAble);
		}
	}

	void logic() {
		// Indices 0..4 each pick one effect type; any other value leaves the list empty, so
		// nothing animates.
		switch (animIndex) {
		case 0:
			while (layerList.size() < HEART_COUNT) {
				Dlayer layer = new Dheart(screenWidth, screenHeight, density,
						heart);
				layerList.add(layer);
			}
			break;
		case 1:
			while (layerList.size() < FIREFLY_COUNT) {
				Dlayer layer = new DfireFly(screenWidth, screenHeight, density,
						firefly);
				layerList.add(layer);
			}
			break;
		case 2:
			while (layerList.size() < BUBBLE_COUNT) {
				Dlayer layer = new Dbubble(screenWidth, screenHeight, density,
						bubble);
				layerList.add(layer);
			}
			break;
		case 3:
			while (layerList.size() < STAR_COUNT) {
				Dlayer layer = new Dstar(screenWidth, screenHeight, density,
						star);
				layerList.add(layer);
			}
			break;
		case 4:
			while (layerList.size() < HALO_COUNT) {
				Dlayer layer = new Dhalo(screenWidth, screenHeight, density,
						halo);
				layerList.add(layer);
			}
			break;
		}
	}

	void setBgBitmap(Bitmap bit) {
		bgBitmap = bit;
		if (bgBitmap != null) {
			invalidate();
		} else {
			// With a null background onDraw paints no layers, so the redraw loop is stopped too.
			setAnimAble(false);
		}
	}
	
	void setAnimAble(boolean able) {
		animAble = able;
		if (animAble) {
			handler.postDelayed(drawRunnable, 5);
		} else {
			handler.removeCallbacks(drawRunnable);
		}
	}
	
	Paint textPaint = new Paint();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, 0, 0, null);
			
			// Set after the background is drawn so that anti-aliasing and bitmap filtering apply
			// to the sprite layers.
			canvas.setDrawFilter(paintFLag);
			drawDynamic(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}
}
