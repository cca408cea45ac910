/*
 * A fading glow sprite, drawn either as a tinted circle or as the scaled source bitmap. The
 * constructor fixes a reference size zWidth from the shorter screen side, and init rerolls the
 * look, timing and place from the shared random. Each draw runs a cycle: wait out hideCount
 * frames, fade in to alphaEnd, hold for showCount frames, fade out, then init respawns it; moving
 * sprites also respawn once off screen.
 */
package com.dalvetia.theone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Dhalo extends Dlayer {
	float alphaEnd;
	float alpha;
	float alphaStep;
	float step;
	int degree;
	int showCount;
	int hideCount;
	boolean beShow;
	boolean beActive;
	Paint paint = new Paint();
	Bitmap sourceImage;
	boolean bigScreen;
	float zWidth, zHeight;
	boolean drawColor;
	static final int[] colors = {0xff82d6f8, 0xffcde77c, 0xffff6600, 0xffffff00, 0xffffffff, 0xffffccff, 0xffccffff, 0xffffffcc, 0xffccccff, 0xffccffcc, 0xffffcccc};

	public Dhalo(int sWidth, int sHeight, float density, Bitmap bitmap) {
		super();
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		if (screenWidth >= 1000 || screenHeight >= 1000) {
			bigScreen = true;
		}
		int bitW = sourceImage.getWidth();
		int bitH = sourceImage.getHeight();
		// Integer division: a 1080-wide portrait screen gives zWidth 270, and a 540x300 bitmap
		// then gives s 2 and zHeight 150.
		zWidth = screenWidth / 4;
		float s = bitW / zWidth;
		zHeight = bitH / s;
		if (screenWidth > screenHeight) {
			zWidth = screenHeight / 4;
			s = bitW / zWidth;
			zHeight = bitH / s;
		}
		init();
	}

	void init() {
		beShow = true;
		// About nine sprites in ten drift along their heading, and about two in three are drawn as
		// a circle.
		beActive = random.nextInt(10) > 0;
		drawColor = random.nextInt(3) > 0;
		if (drawColor) {
			width = height = zWidth * (random.nextInt(5) + 4) / 10f;
			paint.setColor(colors[random.nextInt(colors.length)]);
			alphaEnd = random.nextInt(80) + 120;
		} else {
			width = height = zWidth * (random.nextInt(4) + 5) / 10f;
			alphaEnd = random.nextInt(55) + 200;
		}
		alpha = 0;
		alphaStep = random.nextInt(3) + 1;
		showCount = random.nextInt(200) + 50;
		// Drift per frame: with zWidth 270 this lies between 270/499 and 270/200, about 0.54 to
		// 1.35 pixels.
		step = zWidth / (random.nextInt(300) + 200);
		if (bigScreen) {
			step *= 2;
			alphaStep = random.nextInt(4) + 2;
			showCount = random.nextInt(100) + 50;
		}
		degree = random.nextInt(360);
		x = random.nextInt(screenWidth);
		y = random.nextInt(screenHeight);
		if (bigScreen) {
			hideCount = random.nextInt(50);
		} else {
			hideCount = random.nextInt(100);
		}
	}

	public void draw(Canvas canvas, boolean changeXY) {
		if (hideCount > 0) {
			hideCount--;
		} else {
			if (changeXY) {
				if (beActive) {
					addDegree(0);
					if (x < -width || x > screenWidth || y < -height || y > screenHeight) {
						init();
					}
				}
				// Fading in stops one step short so alpha never passes alphaEnd, then holds for
				// showCount frames; fading out ends once another step could reach zero, and init
				// restarts from 0.
				if (beShow) {
					if (alpha < alphaEnd - alphaStep) {
						alpha += alphaStep;
					} else {
						if (showCount > 0) {
							showCount--;
						} else {
							beShow = false;
						}
					}
				} else {
					if (alpha > alphaStep) {
						alpha -= alphaStep;
					} else {
						init();
					}
				}
				paint.setAlpha((int)alpha);
			}
			destRect.set(x, y, x + width, y + height);
			if (drawColor) {
				canvas.drawCircle(x + width / 2, y + width / 2, width / 2, paint);
			} else {
				canvas.drawBitmap(sourceImage, null, destRect, paint);
			}
		}
	}

	/**
	 * Headings work like a compass, with 0 up, 90 right, 180 down and 270 left. The angle inside
	 * the quadrant is split into two axis steps, so degree 30 adds 0.5 step to x and takes about
	 * 0.87 step from y.
	 */
	void addDegree(int s) {
		degree = Math.abs((degree + s) % 360);
		int tempDegree = degree % 90;
		float sin = (float) (Math.sin(tempDegree * Math.PI / 180) * step);
		float cos = (float) (Math.cos(tempDegree * Math.PI / 180) * step);
		if (degree < 90) {
			x += sin;
			y -= cos;
		} else if (degree < 180) {
			x += cos;
			y += sin;
		} else if (degree < 270) {
			x -= sin;
			y += cos;
		} else {
			x -= cos;
			y -= sin;
		}
	}

	public void pointDown(float gx, float gy) {
	}
}
