/*
 * Holds one repair report as strings: id, type, status, content, addTime and lastTime, contacts,
 * addres and phone. It also holds a list of ConvenienceImage pictures.
 */
package com.dream.smartcommunity.model;

import java.util.List;

/**
 * A repair report.
 */
public class Warranty {

	private String id;
	private String type;
	/**
	 * status is text, so code that branches on it compares strings.
	 */
	private String status;
	private String content;
	private String addTime;
	private String contacts;
	private String addres;
	private String phone;
	private String lastTime;
	/**
	 * Null until setmListImages runs; the getter returns the stored list itself, so edits made
	 * through it reach this report.
	 */
	private List<ConvenienceImage> mListImages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getAddres() {
		return addres;
	}

	public void setAddres(String addres) {
		this.addres = addres;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public List<ConvenienceImage> getmListImages() {
		return mListImages;
	}

	public void setmListImages(List<ConvenienceImage> mListImages) {
		this.mListImages = mListImages;
	}
}
