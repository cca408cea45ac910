/*
 * A heart that rises from just below the bottom edge and pulses. changeMode drives the cycle: mode
 * 0 rises for stepCount frames, mode 1 grows about its centre to three times its base size, and
 * mode 2 shrinks back, picks a new heading and returns to mode 0. Once it is fully above the top
 * edge, init(false) respawns it at the bottom.
 */
package com.dalvetia.theone;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Dheart extends Dlayer {
	int stepCount = 40;
	float sin, cos;
	int addCount;
	int degree;
	float step, scaleStep;
	int changeMode;
	int hideCount;
	float widthS, heightS; //默认的width height
	float widthE, heightE; //最大的width height
	Bitmap sourceImage;
	boolean bigScreen;

	public Dheart(int sWidth, int sHeight, float density_, Bitmap bitmap) {
		super();
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		density = density_;
		if (screenWidth >= 1000 || screenHeight >= 1000) {
			bigScreen = true;
		}
		init(true);
	}

	void init(boolean firstInit) {
		float len = screenWidth / 8;
		if (screenWidth > screenHeight) {
			len = screenHeight / 8;
		}
		setSize(len, len);
		widthS = width;
		heightS = height;
		widthE = width * 3;
		heightE = height * 3;
		step = width / (random.nextInt(6) + 10);
		stepCount = 30;
		// Size changes by 2*scaleStep per frame, so with stepCount 30 going from base to triple
		// takes about 37.5 frames. For example, len 135 gives widthE 405 and scaleStep 270/75 =
		// 3.6.
		scaleStep = (widthE - width) / (stepCount * 2.5f);
		if (bigScreen) {
			step = width / (random.nextInt(5) + 5);
			stepCount = 25;
			scaleStep = (widthE - width) / (stepCount * 2.5f);
		}
		changeMode = random.nextInt(2);
		// x keeps the whole heart inside the screen width, and y places it just below the bottom
		// edge.
		x = random.nextInt(screenWidth - (int)width);
		y = screenHeight;
		initDegree();
		// Only the first spawn gets a start delay.
		if (firstInit) {
			if (bigScreen) {
				hideCount = random.nextInt(150);
			} else {
				hideCount = random.nextInt(200);
			}
		}
	}

	@SuppressLint("DrawAllocation")
	public void draw(Canvas canvas, boolean changeXY) {
		if (hideCount > 0) {
			hideCount--;
		} else {
			if (changeXY) {
				if (changeMode == 0) {
					addCount++;
				}
				// The frame that ends mode 0 switches to growing without moving.
				if (addCount > stepCount) {
					changeMode = 1;
					addCount = 0;
				} else {
					if (changeMode == 1) {
						// Shifting x and y by scaleStep while the size grows by twice that keeps
						// the centre fixed.
						x -= scaleStep;
						y -= scaleStep;
						width += scaleStep * 2;
						height += scaleStep * 2;
						if (width > widthE) {
							width = widthE;
							height = heightE;
							changeMode = 2;
						}
					} else if (changeMode == 2) {
						x += scaleStep;
						y += scaleStep;
						width -= scaleStep * 2;
						height -= scaleStep * 2;
						if (width < widthS) {
							width = widthS;
							height = heightS;
							initDegree();
							changeMode = 0;
						}
					}
					addDegree();
				}
				if (y < -height) {
					init(false);
				}
			}
			destRect.set(x, y, x + width, y + height);
			canvas.drawBitmap(sourceImage, null, destRect, null);
		}
	}

	/**
	 * Near the left edge the heart heads up-right (20) and near the right edge up-left (340);
	 * otherwise the direction is random. sin and cos are cached because the heading stays fixed
	 * until the next call. At 20, x gains about 0.34 step and y loses about 0.94 step per frame,
	 * and 340 mirrors this.
	 */
	void initDegree() {
		boolean left = random.nextBoolean();
		if (x < width) {
			left = false;
		} else if (x > screenWidth - width * 2) {
			left = true;
		}
		if (left) {
			degree = 340;
		} else {
			degree = 20;
		}
		int tempDegree = degree % 90;
		sin = (float) (Math.sin(tempDegree * Math.PI / 180) * step);
		cos = (float) (Math.cos(tempDegree * Math.PI / 180) * step);
		addCount = 0;
	}

	void addDegree() {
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
