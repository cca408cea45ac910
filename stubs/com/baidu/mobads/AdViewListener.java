/*
 * Declares banner and video callbacks, none invoked here.
 */
package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad SDK's banner callbacks: the eleven that MainActivity overrides.
 */
public interface AdViewListener {
	void onVideoStart();
	void onVideoFinish();
	void onVideoError();
	void onAdSwitch();
	void onAdShow(JSONObject info);
	void onAdReady(AdView adView);
	void onAdFailed(String reason);
	void onAdClick(JSONObject info);
	void onVideoClickAd();
	void onVideoClickClose();
	void onVideoClickReplay();
}
