/*
 * Holds constants for the Umeng share component and builds its global SocializeConfig, which turns
 * on sharing by SMS and by mail.
 */
package com.dream.smartcommunity.config;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Settings of the Umeng share component: app keys, the shared text and link.
 */
public class SocializeConfigDemo {

	public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	public static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";

	public static final String SHARE_CONTENT = "智慧社区，社区生活好帮手，快来下载吧：";
	public static final String SHARE_URL = "http://www.community-app.example/";

	/**
	 * The global share config: sharing by SMS and mail on.
	 */
	public static SocializeConfig getSocialConfig(Context context) {
		// Builds a new config on every call, so callers never share one instance.
		SocializeConfig config = new SocializeConfig();
		config.setShareSms(true);
		config.setShareMail(true);
		return config;
	}
}
