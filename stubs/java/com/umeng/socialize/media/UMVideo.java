// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// a media link, kept in memory.
package com.umeng.socialize.media;

public class UMVideo extends BaseMedia {
	private String mUrl;

	public UMVideo(String url) {
		mUrl = url;
	}
}
