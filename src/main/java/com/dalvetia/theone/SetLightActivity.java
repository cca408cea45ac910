/*
 * Lets the user open the flashlight screen, toggle the stored autoOpenFlash preference, or ask the
 * launcher to add a home-screen shortcut to LightActivity. onCreate reads the preference, wires
 * three rows to one shared listener and paints the checkbox. Toggling saves with commit() and then
 * repaints the row.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手电筒设置
 *
 */
public class SetLightActivity extends Activity {
	ImageView content2;
	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Defaults to true when the preference has never been written.
     */
    boolean autoOpenFlash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_light);
		
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = prefs.edit();
	    autoOpenFlash = prefs.getBoolean("autoOpenFlash", true);
	    
	    MainActivity.setTopbarColor(this);
	    TextView topText = (TextView) findViewById(R.id.top_text);
	    topText.setText(R.string.set_title4);
		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		
		LinearLayout setItem1 = (LinearLayout) findViewById(R.id.set_item1);
		LinearLayout setItem2 = (LinearLayout) findViewById(R.id.set_item2);
		LinearLayout setItem3 = (LinearLayout) findViewById(R.id.set_item3);
		
		setItem1.setOnClickListener(clickListen);
		setItem2.setOnClickListener(clickListen);
		setItem3.setOnClickListener(clickListen);
		
		// Only row 2 shows a state indicator; rows 1 and 3 trigger actions.
		content2 = (ImageView) setItem2.findViewById(R.id.set_content);
		
		updateContentView2();
	}
	
	void saveSetData() {
		editor.putBoolean("autoOpenFlash", autoOpenFlash);
		editor.commit();
	}
	
	/**
	 * Must run only after content2 has been found in onCreate.
	 */
	void updateContentView2() {
		if(autoOpenFlash) content2.setBackgroundResource(R.drawable.checkbox_checked);
		else content2.setBackgroundResource(R.drawable.checkbox_uncheck);
	}
	
	/**
	 * 发送图标到桌面
	 */
	void sendIconToDesk(){	
		// This is the intent the shortcut will launch, and it opens LightActivity directly.
		Intent intent = new Intent(this,LightActivity.class);	
		// The launcher receives this action; the extras below give the shortcut's name, icon and
		// the intent it starts.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");	
		//是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，参数如果是false就不会重复创建
		shortcutintent.putExtra("duplicate", false);
		//快捷方式的标题	
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.light_name));
		//快捷方式的图标	
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.light_icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		//快捷方式的动作
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);	
		// Sent as a broadcast, so no result comes back, and whether a shortcut appears depends on
		// the launcher that receives it.
		sendBroadcast(shortcutintent);
	}
	
	class gridViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.set_item1:
				// Opens the flashlight screen on top of this one; this activity stays in the back
				// stack because it is not finished.
				startActivity(new Intent(getApplicationContext(), LightActivity.class));
				break;
			case R.id.set_item2:
				autoOpenFlash = !autoOpenFlash;
				saveSetData();
				updateContentView2();
				break;
			case R.id.set_item3:
				sendIconToDesk();
				break;
			}
		}
	}
}
