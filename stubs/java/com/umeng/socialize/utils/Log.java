// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// its logging switch.
package com.umeng.socialize.utils;

public class Log {
	/**
	 * The library reads LOG to switch its logging; no code in these stubs reads it.
	 */
	public static boolean LOG = false;
}
