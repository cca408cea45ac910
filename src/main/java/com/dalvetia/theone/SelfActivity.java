/*
 * The about screen: a back button, plus the installed version name read from the package manager.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于
 */
public class SelfActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self);
		MainActivity.setTopbarColor(this);
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText(R.string.set_title5);
		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView versionView = (TextView) findViewById(R.id.self_version);
		try {
			// If the lookup throws, the version line keeps whatever text the layout gives it.
			versionView.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
