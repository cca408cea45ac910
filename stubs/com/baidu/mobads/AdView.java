/*
 * Banner view that only stores its listener.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Baidu ad SDK's banner view, which no package registry serves. It serves no
 * ad: it keeps the listener and never calls it, so the ad row of the home screen stays hidden.
 */
public class AdView extends View {
	AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
