/*
 * Holds one booking of a convenience service as strings: the service and people involved, the
 * price, contact details, the address, the booked time window and status, plus display fields such
 * as title, image and category name. It is Serializable, so a booking can be passed between
 * screens as an extra.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A booking of a convenience service.
 */
public class Booking implements Serializable {

	/**
	 * A fixed serialVersionUID, so serialization does not derive one from the field layout, and
	 * adding fields keeps older serialized data readable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String serviceId;
	private String servantId;
	private String userId;
	private String type;
	private String price;
	private String contacts;
	private String phone;
	private String regionName;
	private String address;
	/**
	 * timerange, start and end are plain text; no format, and no order between start and end, is
	 * checked in this class.
	 */
	private String timerange;
	private String start;
	private String end;
	/**
	 * Raw status text, with no mapping to meanings in this class.
	 */
	private String status;
	private String bookingTime;
	private String title;
	private String image;
	private String cateName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setServantId(String servantId) {
		this.servantId = servantId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTimerange(String timerange) {
		this.timerange = timerange;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBookingTime() {
		return bookingTime;
	}

	public void setBookingTime(String bookingTime) {
		this.bookingTime = bookingTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
}
