/*
 * A Dlayer sprite that moves a bitmap in a straight line and bounces off the screen edges. Its
 * heading is in degrees clockwise from up: 0 up, 90 right, 180 down, 270 left. The constructor
 * sizes it, initDegree picks a heading and a matching start edge, and init picks a random speed.
 * Each draw with changeXY set runs addDegree, which first reflects the heading at any wall and
 * then moves one step. A touch inside its box sets removeAble.
 */
package com.dalvetia.theone;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Dbubble extends Dlayer
{

	int degree;
	float step;
	boolean bigScreen;

	Bitmap sourceImage;

	public Dbubble(int sWidth, int sHeight, float density, Bitmap bitmap)
	{
		screenWidth = sWidth;
		screenHeight = sHeight;

		sourceImage = bitmap;
		if (screenWidth >= 1000 || screenHeight >= 1000)
			bigScreen = true;
		int bitW = sourceImage.getWidth(), bitH = sourceImage.getHeight();
		width = screenWidth / 8;
		float r = bitW / width;
		height = bitH / r;
		if (screenWidth > screenHeight)
		{
			width = screenHeight / 8;
			r = bitW / width;
			height = bitH / r;
		}

		// The side is scaled by 4/5, 5/5 or 6/5 and the sprite is made square. Example: 1080x1920
		// gives a base of 135 and a side of 108, 135 or 162.
		width = width * (random.nextInt(3) + 4) / 5;
		height = width;

		initDegree();
		init();
	}

	void init()
	{
		// The divisor is 15 to 19. Example: a width of 135 gives a step of 9, or 14.4 on big
		// screens.
		step = width / (random.nextInt(5) + 15);
		if (bigScreen)
			step = step * 1.6f;
	}

	@Override
	public void draw(Canvas canvas, boolean changeXY)
	{

		if (changeXY)
			addDegree(0);

		destRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(sourceImage, null, destRect, null);
	}

	void initDegree()
	{
		degree = random.nextInt(360);
		// Headings that are exact multiples of 90 become 45, so the sprite never starts moving
		// straight along an axis.
		if (degree % 90 == 0)
			degree = 45;

		// The start sits on the edge the sprite moves away from. For example, an up-right heading
		// starts at the left edge in the lower half. nextInt needs a positive bound, so the sprite
		// must be smaller than half the screen.
		if (degree < 90)
		{
			x = 0;
			y = random.nextInt(screenHeight / 2 - (int) height) + screenHeight / 2 - 10;
		}
		else if (degree < 180)
		{
			x = random.nextInt(screenWidth / 2 - (int) width) + width;
			y = 0;
		}
		else if (degree < 270)
		{
			x = screenWidth - width;
			y = random.nextInt(screenHeight / 2 - (int) height) + height;
		}
		else
		{
			x = random.nextInt(screenWidth / 2 - (int) width) + screenWidth / 2 - 10;
			y = screenHeight - height;
		}
	}

	void addDegree(int offset)
	{

		degree = Math.abs((degree + offset) % 360);

		testBump();

		int tempDegree = degree % 90;
		float y2 = (float) (Math.sin((tempDegree) * Math.PI / 180) * step);
		float x2 = (float) (Math.cos((tempDegree) * Math.PI / 180) * step);
		if (degree < 90)
		{

			x += y2;
			y -= x2;
		}
		else if (degree < 180)
		{

			x += x2;
			y += y2;
		}
		else if (degree < 270)
		{

			x -= y2;
			y += x2;
		}
		else
		{
			x -= x2;
			y -= y2;
		}

	}

	void testBump()
	{
		boolean change = false;
		if (x < 0)
		{
			x = 0;
			if (degree < 270)
				degree = (90 - degree % 90) + 90;
			else
				degree = (90 - degree % 90);

			change = true;
		}
		else if (x > screenWidth - width)
		{
			x = screenWidth - width;
			if (degree < 90)
				degree = 90 - degree + 270;
			else
				degree = 90 - degree % 90 + 180;

			change = true;
		}
		else if (y < 0)
		{
			y = 0;
			if (degree < 90)
				degree = 90 - degree + 90;
			else
				degree = 90 - degree % 90 + 180;

			change = true;
		}
		else if (y > screenHeight - height)
		{
			y = screenHeight - height;
			if (degree < 180)
				degree = 90 - degree % 90;
			else
				degree = 90 - degree % 90 + 270;

			change = true;
		}

		if (change)
			init();
	}

	@Override
	public void pointDown(float x, float y)
	{
		if (x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height)
			removeAble = true;
	}
}
