// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// the WeChat platform handler; the app id is only kept.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private String mAppId;

	public UMWXHandler(Context context, String appId) {
		mAppId = appId;
	}
}
