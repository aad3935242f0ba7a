/*
 * Holds a store's profile: name, owner, region and address, zipcode and telphone, sgrade,
 * creditValue, praiseRate and recommended values, logo and banner, the counts newCount,
 * couponCount and goodsCount, and an id, image and fileUrl. Every value is a string, counts and
 * rates included. Serializable lets a Store be passed whole where Java serialization is used.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A store.
 */
public class Store implements Serializable {

	/**
	 * Fixed at 1, so serialized stores stay readable after changes that Java serialization treats
	 * as compatible, such as adding a field.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String owner;
	private String regionName;
	private String address;
	private String zipcode;
	private String telphone;
	private String sgrade;
	private String creditValue;
	/**
	 * praiseRate and creditValue are text; compared as strings, "9" ranks above "10", so they must
	 * be parsed before stores are ordered by them.
	 */
	private String praiseRate;
	private String recommended;
	private String logo;
	private String level;
	private String attention;
	/**
	 * The count fields are strings. Showing them needs no conversion, but summing or comparing
	 * them does, and parsing an empty or non-numeric value throws.
	 */
	private String newCount;
	private String couponCount;
	private String banner;
	private String goodsCount;
	private String fileUrl;
	private String id;
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setSgrade(String sgrade) {
		this.sgrade = sgrade;
	}

	public void setCreditValue(String creditValue) {
		this.creditValue = creditValue;
	}

	public void setPraiseRate(String praiseRate) {
		this.praiseRate = praiseRate;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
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

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getNewCount() {
		return newCount;
	}

	public void setNewCount(String newCount) {
		this.newCount = newCount;
	}

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
