/*
 * Holds one image as its id, full URL and thumbnail URL, all strings. It is Serializable, so it
 * can travel inside the serialized image list of ConvenienceService.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * An image of a convenience service (also used for repairs and group buys).
 */
public class ConvenienceImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String thumbUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
