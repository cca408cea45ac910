package com.dalvetia.theone;

import android.content.Context;

/**
 * The Windows Phone style of the call screen.
 */
class ViewWin extends ViewCall {
	/**
	 * Inflates call_win into ViewCall. All the behaviour comes from ViewCall, which finds the
	 * controls by their shared ids.
	 */
	ViewWin(Context context, boolean isIncome, int answerMode) {
		super(context, isIncome, answerMode, R.layout.call_win);
	}
}
