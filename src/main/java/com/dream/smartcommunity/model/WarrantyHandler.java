/*
 * Holds name, contact, content, operate and handlerTime as strings, each with a plain getter and
 * setter. It keeps no link to a Warranty, so the report it belongs to is known only from where the
 * object is held.
 */
package com.dream.smartcommunity.model;

/**
 * A handling step of a repair report.
 */
public class WarrantyHandler {

	private String name;
	private String contact;
	private String content;
	private String operate;
	private String handlerTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getHandlerTime() {
		return handlerTime;
	}

	public void setHandlerTime(String handlerTime) {
		this.handlerTime = handlerTime;
	}
}
