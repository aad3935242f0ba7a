/*
 * Pairs one show's id with its image, both strings set through plain accessors.
 */
package com.dream.smartcommunity.model;

/**
 * A show on a person's home page.
 */
public class SocialShowItem {

	private String image;
	private String showId;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}
}
