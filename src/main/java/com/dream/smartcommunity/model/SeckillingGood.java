/*
 * Holds one seckilling goods item: its id, name and image, the timerangeId it belongs to, and a
 * list of GroupbuySpecialPrice entries set by the caller.
 */
package com.dream.smartcommunity.model;

import java.util.List;

/**
 * A goods of a seckilling time range.
 */
public class SeckillingGood {

	private String id;
	private String timerangeId;
	private String name;
	private String image;
	/**
	 * Null until setGroupbuySpecialPrices runs; the getter hands out the stored list itself, not a
	 * copy.
	 */
	private List<GroupbuySpecialPrice> groupbuySpecialPrices;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTimerangeId(String timerangeId) {
		this.timerangeId = timerangeId;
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

	public List<GroupbuySpecialPrice> getGroupbuySpecialPrices() {
		return groupbuySpecialPrices;
	}

	public void setGroupbuySpecialPrices(List<GroupbuySpecialPrice> groupbuySpecialPrices) {
		this.groupbuySpecialPrices = groupbuySpecialPrices;
	}
}
