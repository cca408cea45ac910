/*
 * Loads six call settings from the default shared preferences into fields and shows each one in
 * its row. Tapping a row either opens a single-choice dialog or flips a checkbox. Every change
 * writes all six fields back through saveSetData and refreshes the rows. The stored ints are
 * indices into the name arrays, so the order of those arrays is what a saved value means.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 来电设置
 *
 */
public class SetAppActivity extends Activity {
	/**
	 * The order is CallView's switch (0 ViewIphone, 1 ViewAndroid, 2 ViewWin); the last entry
	 * means a random one of the others.
	 */
	static final String[] STYLE_NAMES = {"iPhone风格", "Android风格", "Windows Phone风格", "随机"};
	/**
	 * The order is CallBgView.logic's (0 Dheart .. 4 Dhalo); the last entry means a random one of
	 * the others.
	 */
	static final String[] ANIM_NAMES = {"爱心", "萤火虫", "泡泡", "星星", "光晕", "随机"};
	/**
	 * Indices 0 and 1 match ViewCall's answerMode values.
	 */
	static final String[] ANSWER_MODES = {"滑动接听", "按键接听"};
	/**
	 * bg1 to bg4, then the custom background made by ImageMainActivity.
	 */
	static final String[] HEAD_NAMES = {"背景一", "背景二", "背景三", "背景四", "自定义背景"};
	/**
	 * content3 and content6 show a checkbox through their background drawable; the others show the
	 * chosen name.
	 */
	TextView content1, content2, content4, content5;
	ImageView content3, content6;
	/**
	 * One listener serves all six rows and tells them apart by view id.
	 */
	gridViewOnClickListener clickListen = new gridViewOnClickListener();

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
	/**
	 * Each of these indexes STYLE_NAMES, ANIM_NAMES, ANSWER_MODES or HEAD_NAMES. A stored value
	 * outside its array's range would make the matching update method throw.
	 */
	int callStyle, animIndex, answerMode, headIndex;
	boolean animOpen, yesHide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_app);

	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = prefs.edit();
	    callStyle = prefs.getInt("callStyle", 0);
	    animIndex = prefs.getInt("animIndex", 0);
	    animOpen = prefs.getBoolean("animOpen", true);
	    answerMode = prefs.getInt("answerMode", 0);
	    // headIndex can also be 4, which is written by ImageMainActivity.
	    headIndex = prefs.getInt("headIndex", 0);
	    yesHide = prefs.getBoolean("yesHide", false);

	    MainActivity.setTopbarColor(this);
	    TextView topText = (TextView) findViewById(R.id.top_text);
	    topText.setText(R.string.set_title2);
		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });

		// Each row holds a child with id set_content. The order of these ids is the order of
		// content1 to content6.
		int[] rowIds = {R.id.set_item1, R.id.set_item2, R.id.set_item3, R.id.set_item4, R.id.set_item5, R.id.set_item6};
		View[] contents = new View[rowIds.length];
		for (int i = 0; i < rowIds.length; i++) {
			LinearLayout setItem = (LinearLayout) findViewById(rowIds[i]);
			setItem.setOnClickListener(clickListen);
			contents[i] = setItem.findViewById(R.id.set_content);
		}
		content1 = (TextView) contents[0];
		content2 = (TextView) contents[1];
		content3 = (ImageView) contents[2];
		content4 = (TextView) contents[3];
		content5 = (TextView) contents[4];
		content6 = (ImageView) contents[5];

		updateContentView1();
		updateContentView2();
		updateContentView3();
		updateContentView4();
		updateContentView5();
		updateContentView6();
	}

	void saveSetData() {
		editor.putInt("callStyle", callStyle);
		editor.putInt("animIndex", animIndex);
		editor.putBoolean("animOpen", animOpen);
		editor.putInt("answerMode", answerMode);
		editor.putInt("headIndex", headIndex);
		editor.putBoolean("yesHide", yesHide);
		// Every key is written on each save. commit writes synchronously.
		editor.commit();
	}

	void updateContentView1() {
		content1.setText(STYLE_NAMES[callStyle]);
	}
	void updateContentView2() {
		content2.setText(ANIM_NAMES[animIndex]);
	}
	void updateContentView3() {
		if(animOpen) content3.setBackgroundResource(R.drawable.checkbox_checked);
		else content3.setBackgroundResource(R.drawable.checkbox_uncheck);
	}
	void updateContentView4() {
		content4.setText(ANSWER_MODES[answerMode]);
	}
	void updateContentView5() {
		content5.setText(HEAD_NAMES[headIndex]);
	}
	void updateContentView6() {
		if(yesHide) content6.setBackgroundResource(R.drawable.checkbox_checked);
		else content6.setBackgroundResource(R.drawable.checkbox_uncheck);
	}

	/**
	 * A single-choice dialog for the row rowId; a tap saves the choice at once.
	 */
	void chooseDialog(String title, String[] items, int checked, final int rowId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// checked preselects the current value in the list.
		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing on the tap makes the dialog a one-tap picker. Cancel leaves every
				// value unchanged.
				dialog.dismiss();
				switch (rowId) {
				case R.id.set_item1:
					callStyle = which;
					break;
				case R.id.set_item2:
					animIndex = which;
					break;
				case R.id.set_item4:
					answerMode = which;
					break;
				case R.id.set_item5:
					headIndex = which;
					break;
				}
				// All four text rows are refreshed, because the switch changed only one field and
				// this does not track which.
				saveSetData();
				updateContentView1();
				updateContentView2();
				updateContentView4();
				updateContentView5();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	class gridViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.set_item1:
				chooseDialog("来电风格：", STYLE_NAMES, callStyle, R.id.set_item1);
				break;
			case R.id.set_item2:
				chooseDialog("来电动画：", ANIM_NAMES, animIndex, R.id.set_item2);
				break;
			case R.id.set_item3:
				// The checkbox rows need no dialog: they flip, save and redraw at once.
				animOpen = !animOpen;
				saveSetData();
				updateContentView3();
				break;
			case R.id.set_item4:
				chooseDialog("接听方式：", ANSWER_MODES, answerMode, R.id.set_item4);
				break;
			case R.id.set_item5:
				chooseDialog("来电背景：", HEAD_NAMES, headIndex, R.id.set_item5);
				break;
			case R.id.set_item6:
				yesHide = !yesHide;
				saveSetData();
				updateContentView6();
				break;
			}
		}
	}
}
