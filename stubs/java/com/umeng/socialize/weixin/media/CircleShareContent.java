// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// share content for one platform, kept in memory.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
