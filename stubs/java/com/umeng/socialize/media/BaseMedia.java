// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// base of the media and share-content values (title, target link, thumbnail), kept in memory.
package com.umeng.socialize.media;

public abstract class BaseMedia {
	protected String mTitle;
	protected String mTargetUrl;
	protected Object mThumb;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setThumb(String thumbUrl) {
		mThumb = thumbUrl;
	}

	public void setThumb(UMImage thumb) {
		mThumb = thumb;
	}
}
