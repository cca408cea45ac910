/*
 * Turns the call broadcasts into CallService's static fields and then starts or stops the service.
 * The fields are always written before startService, so they are already in place when the service
 * is started. Ringing and outgoing calls set the number and the direction, off-hook only marks the
 * call as connected, and any other state stops the service.
 */
package com.dalvetia.theone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Starts the call screen: sets CallService's statics from the call broadcasts, then starts the
 * service, or stops it once the phone is idle again.
 */
public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, CallService.class);
		// Outgoing calls come as their own broadcast, which carries the dialled number in
		// EXTRA_PHONE_NUMBER instead of a phone-state extra.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			CallService.number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			CallService.isIncome = false;
			CallService.onConnect = false;
		} else {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				CallService.number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				CallService.isIncome = true;
				CallService.onConnect = false;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				// Off-hook keeps the number and direction set by the earlier ringing or outgoing
				// broadcast and only flags the connection.
				CallService.onConnect = true;
			} else {
				// Idle: the service's onDestroy removes the overlay.
				context.stopService(service);
				return;
			}
		}
		// A hidden number comes without the extra; CallService then shows nothing.
		if (CallService.number == null)
			CallService.number = "";
		// Starting a service that is already running calls its onStartCommand again; it does not
		// create a second instance.
		context.startService(service);
	}
}
