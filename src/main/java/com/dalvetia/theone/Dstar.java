/*
 * A star that sinks down the screen while pulsing. It grows from zero to sWidth about its centre,
 * shrinks back to zero, and repeats this showCountX times (one to three) before init respawns it.
 * It also respawns once it passes the bottom edge.
 */
package com.dalvetia.theone;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Dstar extends Dlayer {
	float stepY, stepLen; //下降的速度，步长
	int showCount, showCountX;
	int hideCount;
	boolean beShow;
	float sWidth, sHeight; //放大后的width height
	Bitmap sourceImage;
	boolean bigScreen;
	float zWidth, zHeight;

	public Dstar(int sWidth, int sHeight, float density_, Bitmap bitmap) {
		super();
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		density = density_;
		if (screenWidth >= 1000 || screenHeight >= 1000) {
			bigScreen = true;
		}
		int bitW = sourceImage.getWidth();
		int bitH = sourceImage.getHeight();
		zWidth = screenWidth / 6;
		float s = bitW / zWidth;
		zHeight = bitH / s;
		if (screenWidth > screenHeight) {
			zWidth = screenHeight / 6;
			s = bitW / zWidth;
			zHeight = bitH / s;
		}
		init(true);
	}

	void init(boolean first) {
		height = 0;
		width = 0;
		showCount = 0;
		showCountX = random.nextInt(3) + 1;
		beShow = true;
		hideCount = random.nextInt(80);
		sWidth = sHeight = zWidth * (random.nextInt(5) + 2) / 4f;
		// Fall speed: zWidth 180 gives 3.6 * (1..7) / 6, so 0.6 to 4.2 pixels per frame.
		stepY = zWidth / 50f * (random.nextInt(7)+1) / 6f;
		if (bigScreen) {
			hideCount = random.nextInt(40);
			stepY *= 2.2f;
		}
		if (first) {
			// The first batch waits up to 20% longer; the compound assignment truncates, so 79
			// becomes 94.
			hideCount *= 1.2;
		}
		initStepLen();
		x = random.nextInt(screenWidth);
		y = random.nextInt(screenHeight) - sHeight;
	}

	/**
	 * Each pulse gets a new size. Width changes by 2*stepLen per frame, so growing takes about 10
	 * to 20 frames, or 5 to 8 on big screens.
	 */
	void initStepLen() {
		sWidth = sHeight = zWidth * (random.nextInt(5) +2) / 4f;
		stepLen = sWidth / (random.nextInt(20) + 20);
		if (bigScreen) {
			stepLen = sWidth / (random.nextInt(12) + 20);
			stepLen *= 2;
		}
	}

	public void draw(Canvas canvas, boolean changeXY) {
		if (hideCount > 0) {
			hideCount--;
		} else {
			if (changeXY) {
				y += stepY;
				if (y > screenHeight) {
					init(false);
				}
				if (beShow) {
					if (width < sWidth) {
						x -= stepLen;
						y -= stepLen;
						width += stepLen * 2;
						height += stepLen * 2;
					} else {
						beShow = false;
					}
				} else {
					if (width > 0f) {
						x += stepLen;
						y += stepLen;
						width -= stepLen * 2;
						height -= stepLen * 2;
					} else {
						initStepLen();
						beShow = true;
						showCount++;
						// showCount starts at 0 in init, so this respawns after the last pulse.
						if (showCount == showCountX) {
							init(false);
						}
					}

				}
			}
			destRect.set(x, y, x + width, y + height);
			canvas.drawBitmap(sourceImage, null, destRect, null);
		}
	}

	public void pointDown(float gx, float gy) {
	}
}
