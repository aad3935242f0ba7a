// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// share content for one platform, kept in memory.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
