/*
 * Looks up where a typed number belongs. The location table is loaded once in onCreate and queried
 * on each button tap, with both area and carrier turned on.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 归属地查询
 */
public class QueryActivity extends Activity {
	EditText numberView;
	TextView resultView;
	LocationTool locationTool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query);
		MainActivity.setTopbarColor(this);
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText("归属地查询");
		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The whole asset is read on the main thread before the screen is shown.
		locationTool = LocationTool.createQuery(this);
		numberView = (EditText) findViewById(R.id.query_number);
		resultView = (TextView) findViewById(R.id.query_result);
		findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim drops whitespace at the ends only; getLocation removes inner spaces and
				// dashes itself.
				String number = numberView.getText().toString().trim();
				if (number.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入号码", Toast.LENGTH_SHORT).show();
					return;
				}
				String location = locationTool.getLocation(number, true, true);
				// An empty result means no prefix matched.
				resultView.setText(location.length() > 0 ? location : "未知归属地");
			}
		});
	}
}
