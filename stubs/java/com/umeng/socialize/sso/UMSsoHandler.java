// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// base of the platform handlers; adding one to the SDK does nothing.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
	protected String mTitle;
	protected String mTargetUrl;
	protected boolean mToCircle;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
