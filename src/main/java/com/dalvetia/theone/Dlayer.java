/*
 * Common base of the animated sprites. It holds the shared random source, position, size and
 * screen bounds, and each sprite supplies its own per-frame draw and touch hook.
 */
package com.dalvetia.theone;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Random;

public abstract class Dlayer {
	static final Random random = new Random();
	float x, y, width, height;
	int screenWidth, screenHeight;
	float density;
	boolean removeAble;
	RectF destRect = new RectF(0, 0, 0, 0);

	public abstract void draw(Canvas canvas, boolean changeXY);

	public abstract void pointDown(float gx, float gy);

	void setPosition(float x_, float y_) {
		x = x_;
		y = y_;
	}

	void setSize(float width_, float height_) {
		width = width_;
		height = height_;
	}
}
