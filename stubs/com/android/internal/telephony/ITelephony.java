/*
 * Declares only endCall and answerRingingCall.
 */
package com.android.internal.telephony;

/**
 * Stand-in, for compiling only, of the platform's hidden telephony interface as the call screen
 * was written for it. At run time the platform's own interface is loaded; on recent Android it
 * lacks both methods, and calling them throws NoSuchMethodError.
 */
public interface ITelephony {
	boolean endCall();
	void answerRingingCall();
}
