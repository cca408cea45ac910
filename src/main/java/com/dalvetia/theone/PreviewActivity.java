/*
 * Sets CallService's statics as for a ringing incoming call, starts the service, then finishes at
 * once so that only the call screen remains. createMatchBitmap is a separate static helper that
 * crops and scales a picture to a target size.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Shows the call screen as an incoming call would: the default one, or a contact's.
 */
public class PreviewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String contactName = getIntent().getStringExtra("contactName");
		// "******" makes CallView skip the lookups and keep its default name and location.
		if (getIntent().getBooleanExtra("loadDefault", false) || contactName == null)
			CallService.number = "******";
		else {
			// A contact's preview rings from the contact's first number, so CallView finds the
			// name, picture and location as for a real call; without a number, the name is used.
			CallService.number = contactName;
			// The name has to match exactly. When several numbers match, the first row returned is
			// used.
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
					Phone.DISPLAY_NAME + " = ?", new String[] {contactName}, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					CallService.number = cursor.getString(0);
				cursor.close();
			}
		}
		CallService.isIncome = true;
		CallService.onConnect = false;
		startService(new Intent(getApplicationContext(), CallService.class));
		finish();
	}

	/**
	 * Crops src around its centre to the width:height ratio and scales it to exactly that size.
	 * src is recycled when another bitmap is returned.
	 */
	static Bitmap createMatchBitmap(Bitmap src, int width, int height) {
		int srcWidth = src.getWidth(), srcHeight = src.getHeight();
		int cropWidth = srcWidth, cropHeight = srcHeight;
		// Compares the aspect ratios by cross-multiplying in long, which avoids both float
		// rounding and int overflow. For example, 1000x500 into 400x400: 1000*400 > 500*400, so
		// cropWidth = 500*400/400 = 500 and the x offset is 250.
		if ((long) srcWidth * height > (long) srcHeight * width)
			cropWidth = (int) ((long) srcHeight * width / height);
		else
			cropHeight = (int) ((long) srcWidth * height / width);
		Bitmap crop = Bitmap.createBitmap(src, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
				cropWidth, cropHeight);
		Bitmap result = Bitmap.createScaledBitmap(crop, width, height, true);
		// createBitmap and createScaledBitmap can return their input unchanged. crop is therefore
		// recycled only when it is a separate intermediate bitmap.
		if (crop != src && crop != result)
			crop.recycle();
		if (result != src)
			src.recycle();
		return result;
	}
}
