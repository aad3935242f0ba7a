// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// keeps the share text and media; openShare hands the text to Android's ACTION_SEND chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseMedia;

public class UMSocialService {
	private static SocializeConfig sGlobalConfig;

	private SocializeConfig mConfig;
	private String mShareContent;
	private BaseMedia mShareMedia;

	UMSocialService() {
	}

	public void setGlobalConfig(SocializeConfig config) {
		sGlobalConfig = config;
	}

	public SocializeConfig getConfig() {
		if (mConfig == null)
			mConfig = sGlobalConfig != null ? sGlobalConfig : new SocializeConfig();
		return mConfig;
	}

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setShareMedia(BaseMedia media) {
		mShareMedia = media;
	}

	/**
	 * The library shows its own platform panel; this stub ignores forceLogin, the media and the
	 * config and sends only the text.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
