/*
 * Holds one community announcement as strings: title, content, publisher, publish time and an
 * attached file URL. It is Serializable, so a whole announcement can be put into an Intent as an
 * extra.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * An announcement of the community.
 */
public class CommunityAnnouncement implements Serializable {

	/**
	 * A fixed version id keeps the serialized form stable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String useId;
	private String publisher;
	/**
	 * The publish time is kept as the received text, with no parsing.
	 */
	private String time;
	private String title;
	private String fileUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUseId(String useId) {
		this.useId = useId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
