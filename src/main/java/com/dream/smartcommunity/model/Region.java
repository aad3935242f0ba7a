/*
 * Holds a region's id, name, parentId and sortOrder as strings; regions relate to each other only
 * through these id values, with no object references between them.
 */
package com.dream.smartcommunity.model;

/**
 * A region (province, city or area).
 */
public class Region {

	private String id;
	private String name;
	private String parentId;
	/**
	 * Kept as text, so sorting on it compares characters unless it is parsed first: as strings,
	 * "10" comes before "9".
	 */
	private String sortOrder;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
