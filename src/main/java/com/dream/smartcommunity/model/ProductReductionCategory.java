/*
 * Holds a reduction activity's id, title and image as plain strings behind accessors; being
 * Serializable, it can be written whole with Java serialization.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A reduction activity.
 */
public class ProductReductionCategory implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after field changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String activityId;
	private String title;
	private String image;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
