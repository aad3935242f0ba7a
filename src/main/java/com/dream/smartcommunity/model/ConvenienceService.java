/*
 * Holds one published convenience service as strings: owner, category, title, description, price,
 * district and address, contacts, a time window, add time, status, booking and view counts, and
 * display names and images. It is Serializable together with its image list. A service with its
 * images can therefore be passed whole as an extra, as long as the list object itself is
 * serializable.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;
import java.util.List;

/**
 * A convenience service published by a user.
 */
public class ConvenienceService implements Serializable {

	/**
	 * A fixed version id keeps the serialized form stable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String cateId;
	private String title;
	private String content;
	private String price;
	private String districeId;
	private String address;
	private String contacts;
	private String phone;
	/**
	 * timerange, start and end are independent text fields; no format or ordering between them is
	 * checked.
	 */
	private String timerange;
	private String start;
	private String end;
	private String addTime;
	private String status;
	/**
	 * Booking and view counts are held as text and never parsed here.
	 */
	private String bookTimes;
	private String views;
	private String user;
	private String cateName;
	private String type;
	private String regionName;
	/**
	 * Serializing the service also serializes this list, so it must be a serializable List
	 * implementation such as ArrayList; null is allowed.
	 */
	private List<ConvenienceImage> mListImages;
	/**
	 * A single image string kept beside mListImages; nothing here keeps the two consistent.
	 */
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDistriceId() {
		return districeId;
	}

	public void setDistriceId(String districeId) {
		this.districeId = districeId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTimerange(String timerange) {
		this.timerange = timerange;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBookTimes(String bookTimes) {
		this.bookTimes = bookTimes;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this service.
	 */
	public List<ConvenienceImage> getmListImages() {
		return mListImages;
	}

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public void setmListImages(List<ConvenienceImage> mListImages) {
		this.mListImages = mListImages;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
