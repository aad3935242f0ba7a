// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// base of the per-platform share contents (text, image, media), kept in memory.
package com.umeng.socialize.media;

public abstract class BaseShareContent extends BaseMedia {
	protected String mShareContent;
	protected BaseMedia mShareMedia;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setShareImage(UMImage image) {
		mShareMedia = image;
	}

	public void setShareMedia(BaseMedia media) {
		mShareMedia = media;
	}
}
