/*
 * Holds a community record as strings: its id, name, district and company, and, for the user's own
 * home, the join time, building, room and the owner's name and ID card number. It has plain
 * getters and setters with no validation.
 */
package com.dream.smartcommunity.model;

/**
 * A community (residential area), or a property of the user in one.
 */
public class Community {

	private String id;
	private String name;
	private String districtId;
	private String company;
	private String joinTime;
	private String building;
	private String room;
	private String ownerName;
	/**
	 * Owner identity data is stored exactly as given; this class applies no masking or format
	 * check.
	 */
	private String ownerIDCard;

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

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerIDCard(String ownerIDCard) {
		this.ownerIDCard = ownerIDCard;
	}
}
