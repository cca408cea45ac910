package com.dalvetia.theone;

import android.content.Context;

/**
 * The iPhone style of the call screen.
 */
class ViewIphone extends ViewCall {
	/**
	 * Inflates call_iphone into ViewCall. All the behaviour comes from ViewCall, which finds the
	 * controls by their shared ids.
	 */
	ViewIphone(Context context, boolean isIncome, int answerMode) {
		super(context, isIncome, answerMode, R.layout.call_iphone);
	}
}
