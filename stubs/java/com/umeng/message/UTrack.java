// Stand-in for the Umeng push statistics (com.umeng.message.UTrack): tracking does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack sInstance;

	public static synchronized UTrack getInstance(Context context) {
		if (sInstance == null)
			sInstance = new UTrack();
		return sInstance;
	}

	/**
	 * Empty here, whereas Umeng's UTrack reports the click to its statistics service.
	 */
	public void trackMsgClick(UMessage msg) {
	}
}
