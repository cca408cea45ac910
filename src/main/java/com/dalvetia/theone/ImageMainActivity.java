/*
 * Choosing a picture launches a crop picker that writes TUYA_PATH + "temp". The result is decoded,
 * box-blurred with a radius of one sixtieth of its width, and held as blurBitmap for the preview.
 * Setting it writes that bitmap as JPEG to DEFAULT_HEAD and stores headIndex 4, which is the
 * custom entry in SetAppActivity's background list. Choosing must come before setting; without a
 * chosen picture, setting only shows a hint.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the custom call background: the user's own picture, cropped to the screen and blurred,
 * saved as TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD" with headIndex 4.
 */
public class ImageMainActivity extends Activity implements View.OnClickListener {
	ImageView previewView;
	/**
	 * Null until a crop succeeds. Each new crop replaces it, and the old bitmap is recycled.
	 */
	Bitmap blurBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_main);
		MainActivity.setTopbarColor(this);
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText("来电背景");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.image_choose).setOnClickListener(this);
		findViewById(R.id.image_set).setOnClickListener(this);
		previewView = (ImageView) findViewById(R.id.image_preview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.image_choose:
			startPhotoZoom();
			break;
		case R.id.image_set:
			setCallBackground();
			break;
		}
	}

	/**
	 * The same crop picker as ContactActivity's: screen ratio, output in TUYA_PATH + "temp".
	 */
	void startPhotoZoom() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen height loses 25dp. For example, 1080x1920 at density 3 gives a crop of
		// 1080x1845.
		int screenHeight = dm.heightPixels - (int) (25 * dm.density);
		File file = new File(TuyaImageManager.TUYA_PATH + "temp");
		// mkdirs creates the folder on first use. Deleting the old file means a picker that writes
		// nothing leaves no stale picture, so decoding fails and a failure toast shows.
		file.getParentFile().mkdirs();
		file.delete();

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", dm.widthPixels);
		intent.putExtra("aspectY", screenHeight);
		intent.putExtra("outputX", dm.widthPixels);
		intent.putExtra("outputY", screenHeight);
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		// Request code 1 is the code that onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK)
			return;
		Bitmap picture = BitmapFactory.decodeFile(TuyaImageManager.TUYA_PATH + "temp");
		if (picture == null) {
			showToast("设置失败");
			return;
		}
		if (blurBitmap != null)
			blurBitmap.recycle();
		// The radius scales with width. A width of 1080 gives 18, so each pass averages 37 pixels.
		// The max keeps pictures under 60px wide blurred with a radius of 1.
		blurBitmap = blur(picture, Math.max(1, picture.getWidth() / 60));
		// blur builds a new bitmap, so the decoded picture is no longer needed.
		picture.recycle();
		previewView.setImageBitmap(blurBitmap);
	}

	void setCallBackground() {
		if (blurBitmap == null) {
			showToast("请先选择图片");
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD");
			// The file name has no extension, but its content is JPEG at quality 90.
			blurBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			showToast("设置失败");
			return;
		}
		// commit writes synchronously, so the choice is stored before the toast appears.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("headIndex", 4).commit();
		showToast("已设为来电背景");
	}

	void showToast(String tips) {
		Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A box blur: each pixel becomes the mean of the (2 * radius + 1) pixels around it along the
	 * rows, then along the columns; the edge pixels stand in for those past the edge.
	 */
	static Bitmap blur(Bitmap src, int radius) {
		int width = src.getWidth(), height = src.getHeight();
		// There are two buffers: the row pass reads pixels and writes rows, and the column pass
		// reads rows and writes back into pixels. Neither pass reads what it is writing.
		int[] pixels = new int[width * height];
		int[] rows = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		// Row pass: height lines of width pixels each. A line starts width after the one before
		// it, and neighbouring pixels are 1 apart.
		boxPass(pixels, rows, height, width, width, 1, radius);
		// Column pass: width lines of height pixels each. A line starts 1 after the one before it,
		// and neighbouring pixels are width apart.
		boxPass(rows, pixels, width, height, 1, width, radius);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each of the lines of len pixels; a line starts lineStep after the last one and its
	 * pixels are step apart.
	 */
	static void boxPass(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
		// The count includes the clamped repeats at the edges, so every pixel is divided by the
		// same number.
		int count = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = i - radius; k <= i + radius; k++) {
					// With radius 2 at i=0, k=-2 and k=-1 both read pixel 0, so the first pixel
					// weighs 3 of the 5.
					int color = in[line * lineStep + Math.min(len - 1, Math.max(0, k)) * step];
					// The unsigned shift keeps alpha positive. An opaque alpha of 0xff would turn
					// negative with a signed shift.
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
				}
				// Integer division rounds each channel down. Each sum is at most 255*count, far
				// below int overflow.
				out[line * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
			}
		}
	}
}
