// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// a web page link with a description, kept in memory.
package com.umeng.socialize.media;

public class UMWebPage extends BaseMedia {
	private String mUrl;
	private String mDescription;

	public UMWebPage(String url) {
		mUrl = url;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
