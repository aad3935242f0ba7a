package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A category of goods (or stores).
 */
public class GoodCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	private String parentId;
	private String recommended;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}
}
