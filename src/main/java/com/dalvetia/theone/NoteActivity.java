/*
 * Shows the note layout with a back button and an animated top image, pausing the animation while
 * the screen is in the background and freeing its bitmap on destroy.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NoteActivity extends Activity {

	FloatImage floatImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		
		ImageView backBtn=(ImageView)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		float density=getResources().getDisplayMetrics().density;
		int screenWidth=getResources().getDisplayMetrics().widthPixels;
		int screenHeight=getResources().getDisplayMetrics().heightPixels;
		// The image takes half of what remains after 25dp: a 1920px screen at density 3 gives
		// (1920 - 75) / 2 = 922.5, truncated to 922 when passed on.
		float floatHeight=(screenHeight-25*density)/2;
		
		floatImage = (FloatImage)findViewById(R.id.main_top_image);
		floatImage.init(screenWidth, (int)floatHeight);
		
		RelativeLayout floatView=(RelativeLayout)findViewById(R.id.float_view);
		LinearLayout.LayoutParams lps1=new LinearLayout.LayoutParams(screenWidth, (int)floatHeight);
		floatView.setLayoutParams(lps1);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The image animates only between onResume and onPause, as on the home screen.
		floatImage.setAnimAble(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		floatImage.setAnimAble(true);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		floatImage.freeBitmap();
	}
}
