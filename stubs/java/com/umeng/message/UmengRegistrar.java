// Stand-in for the Umeng push registration (com.umeng.message.UmengRegistrar): there is no push service, so
// the device token is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "";
	}
}
