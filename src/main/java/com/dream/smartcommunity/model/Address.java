/*
 * Holds one shipping address of the user as plain strings, with getters and setters and no checks.
 * It implements Serializable, so a whole address can be put into an Intent or Bundle as an extra.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A shipping address of the user.
 */
public class Address implements Serializable {

	/**
	 * A fixed version id, so Java serialization does not derive one from the field layout and
	 * compatible field changes keep stored data readable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String consignee;
	private String regionId;
	private String regionName;
	private String address;
	private String zipcode;
	private String phoneTel;
	private String phoneMobile;
	/**
	 * All fields, including this default marker, are kept as strings; nothing here parses or
	 * validates them.
	 */
	private String isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setPhoneTel(String phoneTel) {
		this.phoneTel = phoneTel;
	}

	public String getPhoneMobile() {
		return phoneMobile;
	}

	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
