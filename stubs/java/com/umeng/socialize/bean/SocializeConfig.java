// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// the share settings, only kept in memory.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only stores each setting, with no getters, whereas Umeng's SDK applies setPlatformOrder and
 * removePlatform to its share panel.
 */
public class SocializeConfig {
	private boolean mShareMail;
	private boolean mShareSms;
	private List<UMSsoHandler> mListSsoHandlers = new ArrayList<UMSsoHandler>();
	private List<SHARE_MEDIA> mListPlatformOrder = new ArrayList<SHARE_MEDIA>();
	private List<SHARE_MEDIA> mListRemovedPlatforms = new ArrayList<SHARE_MEDIA>();

	public void setShareMail(boolean shareMail) {
		mShareMail = shareMail;
	}

	public void setShareSms(boolean shareSms) {
		mShareSms = shareSms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mListSsoHandlers.add(handler);
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mListPlatformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mListRemovedPlatforms.addAll(Arrays.asList(platforms));
	}
}
