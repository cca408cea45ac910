/*
 * A Dlayer sprite that enters from just outside a random screen edge and wanders with a slowly
 * turning heading. It uses the same clockwise-from-up degrees as Dbubble. Each init waits a random
 * number of frames before showing and picks a new size, speed and start. randomDegree turns the
 * heading by 0 or ±1 degree per frame for random stretches. addDegree moves the sprite and
 * rebuilds the matrix that draws the bitmap. Once it leaves the screen, init starts it over.
 */
package com.dalvetia.theone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class DfireFly extends Dlayer
{

	float zWidth, zHeight;
	float zStep;

	int hideCount;
	int degreeStep;
	int whatDegree;

	int degree;
	float step;
	boolean bigScreen;

	Bitmap sourceImage;
	Matrix matrix = new Matrix();

	boolean changeXY;

	public DfireFly(int sWidth, int sHeight, float density, Bitmap bit)
	{
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bit;
		if (screenWidth >= 1000 || screenHeight >= 1000)
			bigScreen = true;
		int bitW = sourceImage.getWidth(), bitH = sourceImage.getHeight();
		zWidth = screenWidth / 20;
		float r = bitW / zWidth;
		zHeight = bitH / r;

		if (screenWidth > screenHeight)
		{
			zWidth = screenHeight / 20;
			r = bitW / zWidth;
			zHeight = bitH / r;
		}
		// Example: 1080x1920 gives zWidth 54 and zStep 1.8, doubled to 3.6 on big screens.
		zStep = zWidth / 30;
		if (bigScreen)
			zStep *= 2;

		init();
	}

	void init()
	{
		hideCount = random.nextInt(50);
		// The size is 0.5 to 3.5 times zWidth, and the step is 0.5 to 4 times zStep.
		width = height = zWidth * (random.nextInt(7) + 1) / 2;
		step = zStep * (random.nextInt(8) + 1) / 2;
		initDegree();
	}

	@Override
	public void draw(Canvas canvas, boolean changeXY)
	{
		this.changeXY = changeXY;
		if (hideCount > 0)
		{
			hideCount--;
		}
		else
		{

			// Runs before drawing so the matrix reflects this frame's position. When changeXY is
			// false, only the matrix is rebuilt and the sprite does not move.
			randomDegree();

			canvas.drawBitmap(sourceImage, matrix, null);

			if (changeXY)
			{
				destRect.set(x, y, x + width, y + height);
				// The start positions sit exactly at -width, -height or the screen size, and these
				// comparisons are strict, so a fresh sprite is not reset before it enters.
				if (x < -width || x > screenWidth || y < -height || y > screenHeight)
				{
					init();
				}
			}
		}
	}

	void randomDegree()
	{
		if (changeXY)
		{
			degreeStep--;
			if (degreeStep < 0)
				degreeStep = 0;

			// When a stretch ends, it picks a new length of 0 to 49 frames and a turn of none, -1
			// or +1 degree per frame. A length of 0 rerolls on the next frame.
			if (degreeStep == 0)
			{

				degreeStep = random.nextInt(50);
				whatDegree = random.nextInt(3);
			}
		}
		if (whatDegree == 0)
			addDegree(0);
		else if (whatDegree == 1)
			addDegree(-1);
		else
			addDegree(1);

	}

	void initDegree()
	{
		degree = random.nextInt(360);
		if (degree < 90)
		{
			x = -width;
			y = random.nextInt(screenHeight);
		}
		else if (degree < 180)
		{
			x = random.nextInt(screenWidth - (int) width);
			y = -height;
		}
		else if (degree < 270)
		{
			x = screenWidth;
			y = random.nextInt(screenHeight);
		}
		else
		{
			x = random.nextInt(screenWidth - (int) width);
			y = screenHeight;
		}
	}

	void addDegree(int offset)
	{
		if (changeXY)
		{
			// Keeps degree in 0..359. An offset of -1 at 0 gives 359.
			degree = (degree + offset + 360) % 360;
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

		// The first two translations cancel out, so the bitmap is scaled to width by height and
		// then placed at (x, y).
		matrix.setTranslate(width / 2, width / 2);
		matrix.preTranslate(-width / 2, -width / 2);
		matrix.preScale(width / sourceImage.getWidth(), height / sourceImage.getHeight());
		matrix.postTranslate(x, y);
	}

	@Override
	public void pointDown(float x, float y)
	{

	}
}
