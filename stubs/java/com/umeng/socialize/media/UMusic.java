// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// a music link, kept in memory.
package com.umeng.socialize.media;

public class UMusic extends BaseMedia {
	private String mUrl;
	private String mAuthor;

	public UMusic(String url) {
		mUrl = url;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}
}
