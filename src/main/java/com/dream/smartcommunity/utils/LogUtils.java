/*
 * Sends debug messages to android.util.Log, only while the DEBUG switch is true. Any exception
 * thrown while logging is caught, and its stack trace is printed instead of reaching the caller.
 */
package com.dream.smartcommunity.utils;

import android.util.Log;

/**
 * Debug logging over android.util.Log.
 */
public class LogUtils {

	private static final String TAG = "SmartCommunity";

	/**
	 * Public and mutable: setting it to false anywhere silences both methods at once.
	 */
	public static boolean DEBUG = true;

	public static void logDebug(String message) {
		try {
			if (DEBUG) {
				Log.d(TAG, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs under the tag, or the common tag when it is empty.
	 */
	public static void logDebug(String tag, String message) {
		try {
			if (DEBUG) {
				Log.d(tag == null || tag.length() == 0 ? TAG : tag, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
