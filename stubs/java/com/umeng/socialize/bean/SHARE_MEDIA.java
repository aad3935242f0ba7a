// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SMS, RENREN, DOUBAN
}
