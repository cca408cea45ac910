/*
 * Inflates call_android into ViewCall. All the behaviour comes from ViewCall, which finds the
 * controls by their shared ids.
 */
package com.dalvetia.theone;

import android.content.Context;

/**
 * The Android style of the call screen.
 */
class ViewAndroid extends ViewCall {
	ViewAndroid(Context context, boolean isIncome, int answerMode) {
		super(context, isIncome, answerMode, R.layout.call_android);
	}
}
