/*
 * Holds one banner advertisement as plain strings: its name, its image URL, and a target id whose
 * meaning depends on type. Unlike several sibling models, it implements neither Serializable nor
 * Parcelable.
 */
package com.dream.smartcommunity.model;

/**
 * An advertisement shown in a banner; type says what targetId names (1 goods, 2 store, 3 group buy).
 */
public class Advertisement {

	private String id;
	/**
	 * Kept as a string, so code that picks the target compares text such as "1" rather than
	 * numbers.
	 */
	private String type;
	private String name;
	private String targetId;
	private String imageUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
