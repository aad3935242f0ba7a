/*
 * Holds one community news item as strings: title, content, author, time, view count, an image, a
 * headline value and an attached file URL. It is Serializable, so an item can be passed whole to
 * another screen as an extra.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A news item of the community.
 */
public class CommunityNews implements Serializable {

	/**
	 * A fixed version id keeps the serialized form stable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String authorId;
	private String author;
	private String time;
	/**
	 * The view count is held as text, and nothing here parses or increments it.
	 */
	private String views;
	private String image;
	private String headline;
	private String fileUrl;

	public void setId(String id) {
		this.id = id;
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

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
