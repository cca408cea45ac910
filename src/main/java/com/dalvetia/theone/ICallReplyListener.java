/*
 * ViewCall calls these methods from its buttons and its slider, through the listener that its
 * owner sets.
 */
package com.dalvetia.theone;

/**
 * What the call screen's controls ask for: answer, decline or hang up, hide, and hands-free.
 */
interface ICallReplyListener {
	void onYesReply();

	void onNoReply();

	void onHideReply();

	void onHfReply(boolean isHf);
}
