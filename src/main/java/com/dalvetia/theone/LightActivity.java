/*
 * Runs a light screen with three modes: a camera-flash torch, a full-brightness screen that
 * changes colour on each tap, and a flashing blue/red screen. onCreate wires the views, saves the
 * window brightness, registers a battery receiver and starts OpenThread, which opens the camera
 * off the main thread. When auto-open is enabled, OpenThread posts openRunable to the main thread
 * to turn the torch on. onPause undoes all of this and finishes the activity, so each visit starts
 * fresh. needRelease and mCamera are shared between the two threads under the activity's lock.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LightActivity extends Activity implements View.OnClickListener {

	/**
	 * 手机休眠推迟呼叫
	 */
	private void disablePhoneSleep() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Written under the activity lock by onPause and read under the same lock by OpenThread.
	 */
	boolean needRelease;

	@Override
	protected void onPause() {
		super.onPause();
		// Turns the torch off while the camera is still held, before it is released below.
		if (lightOn) {
			toggleLight();
		}
		// Set before the camera is released, so a still-running OpenThread releases its own
		// camera. The lock keeps this from running between its open and its check.
		synchronized (this) {
			needRelease = true;
			openHandle.removeCallbacks(openRunable);
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		}
		// Brightness was raised only while a coloured view is shown, so it is restored only in
		// that case.
		if (screenView.getVisibility() == View.VISIBLE
				|| policeView.getVisibility() == View.VISIBLE) {
			setLightValue();
		}
		unregisterReceiver(mBatInfoReceiver);
		alertHandle.removeCallbacks(alertRunable);
		// Finishing here means onCreate runs again next time, reopening the camera and
		// re-registering the receiver.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stays null until OpenThread opens it; toggleLight relies on the catch for that case.
	 */
	private Camera mCamera;
	/**
	 * Defaults to true when the preference has never been saved.
	 */
	boolean autoOpenFlash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light);
		disablePhoneSleep();
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// doesn't support flash
			flashAble = false;
		} else {
			flashAble = true;
		}

		autoOpenFlash = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("autoOpenFlash", true);

		batteryView = (TextView) this.findViewById(R.id.text_light_battery);
		flashBtn = (TextView) this.findViewById(R.id.btn_flash_light);
		screenBtn = (TextView) this.findViewById(R.id.btn_screen_light);
		policeBtn = (TextView) this.findViewById(R.id.btn_police_light);
		screenView = (LinearLayout) findViewById(R.id.screen_light_view);
		policeView = (LinearLayout) findViewById(R.id.police_light_view);

		screenBackBtn = (TextView) screenView
				.findViewById(R.id.btn_back_screen_light);
		policeBackBtn = (TextView) policeView
				.findViewById(R.id.btn_back_police_light);

		flashBtn.setOnClickListener(this);
		screenBtn.setOnClickListener(this);
		policeBtn.setOnClickListener(this);
		screenView.setOnClickListener(this);
		policeView.setOnClickListener(this);
		screenBackBtn.setOnClickListener(this);
		policeBackBtn.setOnClickListener(this);

		// Must run before any mode calls setMaxLight, so the value saved is the window's own
		// brightness.
		getLightValue();

		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// The constructor calls start(), so creating the object is enough to launch the thread.
		new OpenThread();
	}

	boolean flashAble;

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// A missing scale defaults to 100, so the level is then read as a percentage
				// directly.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int plugged = intent.getIntExtra("plugged", 0);
				onBatteryInfoReceiver(level, scale, plugged);
			}
		}
	};

	void onBatteryInfoReceiver(int level, int scale, int plugged) {
		// Integer percentage; for example level 45 with scale 50 gives 45 * 100 / 50 = 90.
		int t = level * 100 / scale;
		// Any other plugged value, including 0 when unplugged, gets the second label.
		if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
			batteryView.setText("充电:" + t + "%");
		} else {
			batteryView.setText("电量:" + t + "%");
		}
	}

	private boolean lightOn;

	private void toggleLight() {
		if (!flashAble) {
			batteryView.setText("闪光灯无法使用");
		} else {
			// If the camera is not open yet (null) or rejects the parameters, the catch shows a
			// message and lightOn keeps its old value.
			try {
				if (lightOn) {
					Camera.Parameters mParameters = mCamera.getParameters();

					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(mParameters);

				} else {
					Camera.Parameters mParameters = mCamera.getParameters();
					mParameters
							.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(mParameters);
				}
				// Reached only when setParameters succeeded, so lightOn matches the real flash
				// state.
				lightOn = !lightOn;

			} catch (Exception e) {
				batteryView.setText("闪光灯无法使用");
			}
			updateFlashBtn();
		}
	}

	TextView batteryView;
	TextView flashBtn;
	TextView screenBtn;
	TextView policeBtn;

	LinearLayout screenView;
	LinearLayout policeView;
	TextView screenBackBtn;
	TextView policeBackBtn;

	void updateFlashBtn() {
		if (lightOn) {
			flashBtn.setBackgroundResource(R.drawable.light_flash_btn_press);
		} else {
			flashBtn.setBackgroundResource(R.drawable.light_flash_btn_select);
		}
	}

	int colorIndex;
	int[] colors = { Color.WHITE, Color.CYAN, Color.GREEN, Color.MAGENTA,
			Color.RED, Color.YELLOW };

	void updateLightView() {
		// Advances before painting, so the first tap moves from index 0 to CYAN and the index
		// wraps to WHITE after YELLOW.
		colorIndex++;
		if (colorIndex == colors.length) {
			colorIndex = 0;
		}
		screenView.setBackgroundColor(colors[colorIndex]);
	}

	void setMaxLight() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f is full brightness for this window only; the system setting is unchanged.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);
	}

	void setLightValue() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = currentLight;
		getWindow().setAttributes(lp);
	}

	float currentLight;

	void getLightValue() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		currentLight = lp.screenBrightness;
	}

	int alertIndex;

	private Handler alertHandle = new Handler();
	Runnable alertRunable = new Runnable() {
		@Override
		public void run() {
			// A 12-step cycle: three blue flashes with 50 ms steps, a 150 ms black pause, then the
			// same pattern in red, about 800 ms in all. The index is never reset, so a restarted
			// cycle resumes where it stopped; the first run from 0 shows black.
			alertIndex++;
			if (alertIndex == 12) {
				alertIndex = 0;
			}
			if (alertIndex == 0) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 1) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 2) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 3) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 4) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 5) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 150);
			} else if (alertIndex == 6) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 7) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 8) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 9) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 10) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 11) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 150);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flash_light:
			toggleLight();
			break;
		case R.id.btn_screen_light:
			// The screen and flashing modes switch the torch off before raising brightness.
			if (lightOn) {
				toggleLight();
			}
			setMaxLight();
			screenView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_police_light:
			if (lightOn) {
				toggleLight();
			}
			setMaxLight();
			policeView.setVisibility(View.VISIBLE);
			// Starts the flash cycle, which keeps reposting itself until the back button removes
			// it.
			alertHandle.postDelayed(alertRunable, 50);
			break;
		case R.id.screen_light_view:
			updateLightView();
			break;
		case R.id.btn_back_screen_light:
			// Puts back the brightness saved in onCreate.
			setLightValue();
			screenView.setVisibility(View.GONE);
			break;
		case R.id.btn_back_police_light:
			setLightValue();
			policeView.setVisibility(View.GONE);
			alertHandle.removeCallbacks(alertRunable);
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler openHandle = new Handler();

	Runnable openRunable = new Runnable() {
		@Override
		public void run() {
			toggleLight();
		}
	};

	class OpenThread extends Thread {
		public OpenThread() {
			start();
		}

		@Override
		public void run() {
			try {
				synchronized (LightActivity.this) {
					// Camera.open can block, which is why it runs here. Holding the lock lets
					// onPause either run first, so the check below sees needRelease, or run
					// afterwards and release the camera itself.
					mCamera = Camera.open();
					if (needRelease) {
						mCamera.release();
					} else if (autoOpenFlash) {
						// Turns the torch on from the main thread, after the 10 ms delay.
						openHandle.postDelayed(openRunable, 10);
					}
				}
			} catch (Exception e) {

			}
		}
	}
}
