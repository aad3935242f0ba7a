/*
 * Holds one label on a show's picture: its id, the showId, x and y position, orientation, text,
 * type and relation, all stored as strings. Being Serializable, it can travel inside SocialShow's
 * label list.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A label placed on the picture of a social show.
 */
public class SocialLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String showId;
	/**
	 * x and y are text and have to be parsed before they can be used as coordinates.
	 */
	private String x;
	private String y;
	private String orientation;
	private String text;
	private String type;
	private String relation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
