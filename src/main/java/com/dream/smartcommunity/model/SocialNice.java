/*
 * Holds one praise on a show as the praising user's id and portrait. It is Serializable, so it can
 * be carried inside SocialShow's praise list.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A praise (nice) on a social show.
 */
public class SocialNice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String portrait;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
