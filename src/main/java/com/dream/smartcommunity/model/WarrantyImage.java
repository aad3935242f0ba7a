/*
 * Holds one picture's id, the eventId it belongs to, and two urls, thumbUrl and imageUrl, all as
 * strings.
 */
package com.dream.smartcommunity.model;

/**
 * A picture of a repair report.
 */
public class WarrantyImage {

	private String id;
	private String eventId;
	/**
	 * thumbUrl and imageUrl are stored independently; neither is derived from the other.
	 */
	private String thumbUrl;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
