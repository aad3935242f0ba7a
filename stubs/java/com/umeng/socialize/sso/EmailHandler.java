// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// a platform handler without settings.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
