// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// the YiXin platform handler; the app key is only kept.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {
	private String mAppKey;
	private boolean mShowLoadingDialog = true;

	public UMYXHandler(Context context, String appKey) {
		mAppKey = appKey;
	}

	public void enableLoadingDialog(boolean show) {
		mShowLoadingDialog = show;
	}
}
