// Stand-in for the JPush client (cn.jpush.android.api), a push service not available here: the calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	/**
	 * Empty here, whereas JPush starts its push service on init.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
