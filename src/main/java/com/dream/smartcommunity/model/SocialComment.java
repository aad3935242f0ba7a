/*
 * Holds one comment on a show: the writer's userId, the showId, the toUserId it answers, the
 * content, replyTime, user and toUser values and a portrait. All fields are strings. It is
 * Serializable, so a SocialShow that lists it can be serialized together with it.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A comment on a social show.
 */
public class SocialComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String showId;
	/**
	 * toUserId and toUser sit beside userId and user, but nothing requires them to be set; they
	 * stay null unless their setters run.
	 */
	private String toUserId;
	private String content;
	private String replyTime;
	private String user;
	private String toUser;
	private String portrait;

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
