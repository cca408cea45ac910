/*
 * Lets the user edit the incoming-call flash settings and stores each change at once in the
 * default SharedPreferences. onCreate loads six values into fields, expands the flashPoint string
 * into pointArray, binds all six rows to one shared click listener and paints their current state.
 * Each row either toggles a boolean or opens a dialog. Every change goes through saveSetData,
 * which writes all six fields together, and then, except for the time-slot dialog, the matching
 * updateContentView method repaints its row. The fields must be loaded and the content views found
 * before any update or save runs.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 来电闪光设置
 *
 */
public class SetFlashActivity extends Activity {
	/**
	 * Default hour mask with one character per entry of point_array, so a string of twenty-four
	 * '1's enables flashing in every hour.
	 */
	static final String FLASH_POINT = "111111111111111111111111";
	/**
	 * Labels for the 24 one-hour slots; index i matches character i of flashPoint and
	 * pointArray[i].
	 */
	static final String[] point_array = {"00~01","01~02","02~03","03~04","04~05",
		"05~06","06~07","07~08","08~09","09~10",
		"10~11","11~12","12~13","13~14","14~15",
		"15~16","16~17","17~18","18~19","19~20",
		"20~21","21~22","22~23","23~00"};
	/**
	 * Indexed by the stored flashMode, so the saved int must stay within 0..3 or
	 * updateContentView2 throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] FLASH_MODES = {"闪...闪", "闪闪...闪闪", "闪闪闪...闪闪闪","一直亮"};
	/**
	 * Indexed by flashTime, with the same 0..3 range rule as FLASH_MODES.
	 */
	static final String[] FLASH_TIMES = {"接听为止", "1次", "2次", "3次"};
	/**
	 * Content views of the rows, each found inside its own row under the shared set_content id;
	 * rows 1, 5 and 6 show checkbox images, the others text.
	 */
	ImageView content1,content5,content6;
	TextView content2,content3,content4;
	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    boolean incomeFlash,powerSave,shakeClose;
	int flashMode,flashTime;
	String flashPoint;
	/**
	 * One flag per hour slot, mirroring flashPoint; chooseFlashPointDialog rebuilds flashPoint
	 * from this array.
	 */
	boolean[] pointArray = new boolean[24];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_flash);
		
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = prefs.edit();
	    // On first run these defaults apply: flashing, power saving and shake-to-close on, with
	    // the first mode and the first count.
	    incomeFlash = prefs.getBoolean("incomeFlash", true);
	    flashMode = prefs.getInt("flashMode", 0);
	    flashTime = prefs.getInt("flashTime", 0);
	    flashPoint = prefs.getString("flashPoint", FLASH_POINT);
	    powerSave = prefs.getBoolean("powerSave", true);
	    shakeClose = prefs.getBoolean("shakeClose", true);
	    // Expands the mask, so "1100..." sets pointArray[0] and [1] true and [2] false; the loop
	    // runs over the stored string's length, which is 24 for the default.
	    for(int i=0;i<flashPoint.length();i++) {
	    	if(flashPoint.substring(i, i+1).equals("1")) pointArray[i] = true;
	    	else pointArray[i] = false;
	    }
	    
	    MainActivity.setTopbarColor(this);
	    TextView topText = (TextView) findViewById(R.id.top_text);
	    topText.setText(R.string.set_title3);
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
		LinearLayout setItem4 = (LinearLayout) findViewById(R.id.set_item4);
		LinearLayout setItem5 = (LinearLayout) findViewById(R.id.set_item5);
		LinearLayout setItem6 = (LinearLayout) findViewById(R.id.set_item6);
		
		setItem1.setOnClickListener(clickListen);
		setItem2.setOnClickListener(clickListen);
		setItem3.setOnClickListener(clickListen);
		setItem4.setOnClickListener(clickListen);
		setItem5.setOnClickListener(clickListen);
		setItem6.setOnClickListener(clickListen);
		
		// Each row layout has its own child with id set_content, so the lookup is scoped to the
		// row rather than to the activity.
		content1 = (ImageView) setItem1.findViewById(R.id.set_content);
		content2 = (TextView) setItem2.findViewById(R.id.set_content);
		content3 = (TextView) setItem3.findViewById(R.id.set_content);
		content4 = (TextView) setItem4.findViewById(R.id.set_content);
		content5 = (ImageView) setItem5.findViewById(R.id.set_content);
		content6 = (ImageView) setItem6.findViewById(R.id.set_content);
		
		updateContentView1();
		updateContentView2();
		updateContentView3();
		updateContentView5();
		updateContentView6();
	}
	
	/**
	 * Writes all six settings, not only the changed one, and commit() blocks until the write
	 * finishes, so a later read of the preferences sees the new values.
	 */
	void saveSetData() {
		editor.putBoolean("incomeFlash", incomeFlash);
		editor.putInt("flashMode", flashMode);
		editor.putInt("flashTime", flashTime);
		editor.putString("flashPoint", flashPoint);
		editor.putBoolean("powerSave", powerSave);
		editor.putBoolean("shakeClose", shakeClose);
		editor.commit();
	}
	
	void updateContentView1() {
		if(incomeFlash) content1.setBackgroundResource(R.drawable.checkbox_checked);
		else content1.setBackgroundResource(R.drawable.checkbox_uncheck);
	}
	void updateContentView2() {
		content2.setText(FLASH_MODES[flashMode]);
	}
	void updateContentView3() {
		content3.setText(FLASH_TIMES[flashTime]);
	}
	void updateContentView5() {
		if(powerSave) content5.setBackgroundResource(R.drawable.checkbox_checked);
		else content5.setBackgroundResource(R.drawable.checkbox_uncheck);
	}
	void updateContentView6() {
		if(shakeClose) content6.setBackgroundResource(R.drawable.checkbox_checked);
		else content6.setBackgroundResource(R.drawable.checkbox_uncheck);
	}
	void chooseFlashPointDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("来电闪光时间段：");
		// The dialog ticks a copy, which replaces pointArray only on confirm.
		final boolean[] checked = pointArray.clone();
		builder.setMultiChoiceItems(point_array, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Adopts the copy and re-encodes it; ticking only 00~01 and 23~00 gives '1', then
				// twenty-two '0's, then '1'.
				pointArray = checked;
				flashPoint = "";
				for(int i=0;i<pointArray.length;i++) {
					if(pointArray[i]) flashPoint += "1";
					else flashPoint += "0";
				}
				saveSetData();
			}
		});
		builder.setNegativeButton("取消", null);
		Dialog selectDialog = builder.create();
		selectDialog.show();
	}
	void setFlashModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("闪光模式：");
		// The current flashMode is pre-selected, and picking a row dismisses the dialog at once,
		// so no confirm button is needed.
		builder.setSingleChoiceItems(FLASH_MODES, flashMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				flashMode = which;
				saveSetData();
				updateContentView2();
			}
		});
		builder.setNegativeButton("取消", null);
		Dialog selectDialog = builder.create();
		selectDialog.show();
	}
	void setFlashTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("闪光次数：");
		// Follows the same pattern as setFlashModeDialog, storing the chosen index into
		// FLASH_TIMES.
		builder.setSingleChoiceItems(FLASH_TIMES, flashTime, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				flashTime = which;
				saveSetData();
				updateContentView3();
			}
		});
		builder.setNegativeButton("取消", null);
		Dialog selectDialog = builder.create();
		selectDialog.show();
	}
	
	/**
	 * Shared by all six rows and dispatches on the clicked row's id. Toggles save and repaint
	 * immediately; the other rows open dialogs that save when a choice is made.
	 */
	class gridViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.set_item1:
				incomeFlash = !incomeFlash;
				saveSetData();
				updateContentView1();
				break;
			case R.id.set_item2:
				setFlashModeDialog();
				break;
			case R.id.set_item3:
				setFlashTimeDialog();
				break;
			case R.id.set_item4:
				chooseFlashPointDialog();
				break;
			case R.id.set_item5:
				powerSave = !powerSave;
				saveSetData();
				updateContentView5();
				break;
			case R.id.set_item6:
				shakeClose = !shakeClose;
				saveSetData();
				updateContentView6();
				break;
			}
		}
	}
	
}
