/*
 * Blinks the camera torch in a pattern taken from preferences. initControl advances the stored
 * mode, checks that the current hour is enabled, and either opens resources at once or first waits
 * for one battery reading. openResource starts an OpenThread, which opens the camera and starts a
 * ControlThread to toggle the torch, and it may register a shake listener. releaseResource runs
 * from the control thread or the sensor callback, sharing needRelease, controlThread and mCamera
 * across threads.
 */
package com.dalvetia.theone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class FlashControl {
	Camera mCamera;
	boolean needRelease;
	int flashMode;
	int flashTime;
	String flashPoint;
	boolean powerSave;
	int modeTime;
	int flashCount;
	boolean flashOn;
	Context mContext;

	ControlThread controlThread;
	OpenThread openThread;
	boolean shakeClose;

	SensorManager sm;

	long duration, lastTime, curTime, initTime;
	float last_x, last_y, last_z, shake, totalShake;
	int shakeCount;

	public void initControl(Context context) {
		mContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean incomeFlash = prefs.getBoolean("incomeFlash", true);
		if (incomeFlash) {

			flashMode = prefs.getInt("flashMode", 0);
			// Moves to the next mode on each call, wrapping to 0 after the last entry of
			// SetFlashActivity.FLASH_MODES.
			flashMode++;
			if (flashMode == SetFlashActivity.FLASH_MODES.length) {
				flashMode = 0;
			}

			flashTime = prefs.getInt("flashTime", 0);

			flashPoint = prefs.getString("flashPoint", "111111111111111111111111");
			powerSave = prefs.getBoolean("powerSave", true);
			shakeClose = prefs.getBoolean("shakeClose", true);

			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// flashPoint holds one character per hour of the day. Hour 9 reads the tenth
			// character, and only '1' lets the flash run.
			if (!(flashPoint.substring(hour, hour + 1).equals("1"))) {
				return;
			}

			if (powerSave) {
				// The battery-changed broadcast is sticky, so the receiver gets the current state
				// right after registering.
				mContext.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			} else {
				openResource();
			}
		}
	}

	void onBatteryInfoReceiver(int level, int scale, int plug) {
		// Level as a percentage, so 45 of 100 gives 45. Charging over AC or USB opens resources
		// whatever the level.
		int value = level * 100 / scale;
		if (plug == BatteryManager.BATTERY_PLUGGED_AC || plug == BatteryManager.BATTERY_PLUGGED_USB) {
			openResource();
		} else if (value > 20) {
			openResource();
		}
		// Unregistering here makes the battery check happen once.
		mContext.unregisterReceiver(mBatInfoReceiver);
	}

	void openResource() {
		// OpenThread starts itself in its constructor; the null check keeps a second call from
		// opening the camera again.
		if (openThread == null) {
			openThread = new OpenThread();
		}
		if (shakeClose) {
			initSensor();
		}
	}

	@SuppressLint("NewApi")
	void releaseResource() {
		try {
			// Set first so that an OpenThread still opening the camera releases it and starts no
			// ControlThread.
			needRelease = true;
			if (controlThread != null) {
				controlThread.flashGo = false;
				controlThread = null;
			}
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			releaseSensor();
		} catch (Exception e) {
		}
	}

	public void turnOn() {// 打开手电筒
		if (!flashOn) {
			flashOn = true;
			try {
				Parameters mParameters = mCamera.getParameters();
				mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(mParameters);
			} catch (Exception e) {
			}
		}
	}

	public void turnOff() {// 关闭手电筒
		if (flashOn) {
			flashOn = false;
			try {
				Parameters mParameters = mCamera.getParameters();
				mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParameters);
			} catch (Exception e) {
			}
		}
	}

	class OpenThread extends Thread {
		public OpenThread() {
			start();
		}

		@Override
		public void run() {
			try {
				mCamera = Camera.open();
				if (needRelease) {
					mCamera.release();
				} else {
					// Pauses before the first toggle. needRelease is checked again because a
					// release may arrive during the sleep.
					sleep(200);
					if (controlThread == null && !needRelease) {
						controlThread = new ControlThread();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	class ControlThread extends Thread {
		boolean flashGo;

		public ControlThread() {
			flashGo = true;
			start();
		}

		@Override
		public void run() {
			try {
				// Mode 0 keeps the torch on for 5 s, then turns it off and releases; with
				// flashTime 0 it leaves the torch on and ends. Mode n gives bursts of n 50 ms
				// blinks, 140 ms apart, with 1.2 s between bursts, and flashTime bursts end it.
				// For example, mode 3 with flashTime 2 gives two bursts, while flashTime 0 repeats
				// until released.
				while (flashGo) {
					if (!flashOn) {
						turnOn();
						if (flashMode == 0) {
							if (flashTime != 0) {
								sleep(5000);
							} else {//flashTime 0
								flashGo = false;
							}
						} else {
							sleep(50);
						}
					} else {
						turnOff();
						if (flashMode == 0) {
							releaseResource();
						} else {
							flashCount++;
							if (flashCount < flashMode) {
								sleep(140);
							} else {
								modeTime++;
								if (flashTime != 0 && modeTime >= flashTime) {
									releaseResource();
								} else {
									flashCount = 0;
									sleep(1200);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int intLevel = intent.getIntExtra("level", 0);
				int intScale = intent.getIntExtra("scale", 100);
				int intPlug = intent.getIntExtra("plugged", 0);

				onBatteryInfoReceiver(intLevel, intScale, intPlug);
			}
		}
	};

	public final SensorEventListener mySensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent e) // 当传感器的值改变的时候回调该方法
		{
			if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = e.values[SensorManager.DATA_X]; // 获取三个方向值
				float y = e.values[SensorManager.DATA_Y];
				float z = e.values[SensorManager.DATA_Z];
				curTime = System.currentTimeMillis();
				// 每100毫秒检测一次
				long diffTime = (curTime - lastTime);
				// Samples are taken at most every 100 ms. shake is the summed absolute change over
				// three axes, so (0, 9.8, 0) to (30, -10, 15) gives 64.8.
				if (diffTime > 100) {
					duration = curTime - lastTime;
					// An all-zero previous reading, as after initShake, only sets the baseline,
					// and shake stays 0 from the reset.
					if (last_x == 0 && last_y == 0 && last_z == 0) {
						initTime = System.currentTimeMillis();
					} else {
						shake = Math.abs(x - last_x) + Math.abs(y - last_y) + Math.abs(z - last_z);
					}
					totalShake += shake;
					if (shake > 50) {
						// Each strong shake resets the baseline, and the second one releases the
						// camera, the sensor and the control thread.
						initShake();
						shakeCount++;
						if (shakeCount >= 2) {
							releaseResource();
						}
					}
					last_x = x;
					last_y = y;
					last_z = z;
					lastTime = curTime;
				}
			}
		}
	};

	void initSensor() {
		sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			int sensorType = Sensor.TYPE_ACCELEROMETER;// 加速传感器
			sm.registerListener(mySensorEventListener, sm.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_FASTEST);// 获得加速传感器的对象和注册监听
		}
	}

	void releaseSensor() {
		if (sm != null) {
			sm.unregisterListener(mySensorEventListener);
			sm = null;
		}
	}

	public void initShake() {
		lastTime = 0;
		duration = 0;
		curTime = 0;
		initTime = 0;
		last_x = 0;
		last_y = 0;
		last_z = 0;
		shake = 0;
		totalShake = 0;
	}

}
