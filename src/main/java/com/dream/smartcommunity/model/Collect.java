/*
 * Holds one favourite entry as strings: when it was added, the id of the collected item, and the
 * name, logo, level and price shown for it. It has plain getters and setters and no serialization
 * support.
 */
package com.dream.smartcommunity.model;

/**
 * A collected (favourite) store or goods.
 */
public class Collect {

	private String userId;
	private String addTime;
	private String itemId;
	private String name;
	private String logo;
	/**
	 * level and price stay as received text; nothing here converts them to numbers.
	 */
	private String level;
	private String price;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
