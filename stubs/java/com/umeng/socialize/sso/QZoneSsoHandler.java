// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// a QQ (or QQ Zone) platform handler; the app id and key are only kept.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	private String mAppId;
	private String mAppKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}
}
