/*
 * Holds one community the user has bound for frequent use, all as strings: the community's id,
 * name and logo, the binding's own id, the user, the bind time and a default marker.
 */
package com.dream.smartcommunity.model;

/**
 * A community the user often uses (bound to the user).
 */
public class CommunityOffen {

	private String id;
	private String name;
	/**
	 * Raw text marker; this class does not enforce that only one bound community is the default.
	 */
	private String isDefault;
	private String logo;
	private String offenId;
	private String userId;
	private String bindTime;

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

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getOffenId() {
		return offenId;
	}

	public void setOffenId(String offenId) {
		this.offenId = offenId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}
}
