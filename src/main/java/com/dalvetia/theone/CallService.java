/*
 * Shows the call overlay in a system-alert window and switches it to the in-call state. Callers
 * set the static number, isIncome and onConnect fields before starting the service, and onStart
 * reads them.
 */
package com.dalvetia.theone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

public class CallService extends Service{
	static String number="";   
	static boolean onConnect;
	static boolean isIncome;
	
	WindowManager localWindowManager;
	WindowManager.LayoutParams wmParams;
	CallView mView;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override 
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		localWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wmParams =  new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;     		
		// Before connection, a number of 3 characters or fewer shows no overlay; once connected,
		// only the existing overlay is restyled.
		if (!onConnect) {
			if(number.length() > 3){
				addView(number,isIncome);
			}
		} else {
			onConnectListen();
		}
	}

	public void addView(String number,boolean isIncome){
		// Removing first keeps at most one overlay attached.
		removeView();
		mView = new CallView(this,number,isIncome);
		localWindowManager.addView(mView, wmParams);
	}
	
	public void removeView(){
		if(mView == null)
			return;
		localWindowManager.removeView(mView);
		mView.freeResource();
		mView = null;
	}
	
	public void onConnectListen()
	{ 
		if (mView != null) {
			mView.setTalkingBtnStyle();
		}
	}
	
	@Override
	public void onDestroy() {
		removeView();
		super.onDestroy();
	}
	
	
}
