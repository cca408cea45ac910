/*
 * Maps contact names to picture files in an external storage folder and keeps decoded bitmaps in a
 * static map that lasts as long as the process. getHeadImageBitmap fills the cache lazily.
 * removeHeadImage drops one entry so a changed file is read again. clearCache recycles every
 * cached bitmap, so callers must not keep bitmaps from here past that call.
 */
package com.dalvetia.theone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * Where the call pictures live: a contact's picture is the file named by the contact's name in
 * TUYA_PATH, beside "temp" (the crop output) and "DEFAULT_HEAD" (the custom call background).
 * Decoded pictures are cached by name.
 */
class TuyaImageManager {
	static final String TUYA_PATH = Environment.getExternalStorageDirectory().getPath() + "/theone/tuya/";

	static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Null when the contact has no picture.
	 */
	static Bitmap getHeadImageBitmap(String name) {
		Bitmap bitmap = cache.get(name);
		// A missing or undecodable file is not cached, so the next call tries the file again.
		if (bitmap == null && new File(TUYA_PATH + name).exists()) {
			bitmap = BitmapFactory.decodeFile(TUYA_PATH + name);
			if (bitmap != null)
				cache.put(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * Forgets the cached picture, so the next get reads the file again. It is not recycled,
	 * since a cell may still show it until the grid redraws.
	 */
	static void removeHeadImage(String name) {
		cache.remove(name);
	}

	static void clearCache() {
		for (Bitmap bitmap : cache.values())
			bitmap.recycle();
		cache.clear();
	}
}
