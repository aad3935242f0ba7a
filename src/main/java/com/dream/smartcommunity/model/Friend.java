package com.dream.smartcommunity.model;

/**
 * A friend shown in a list.
 */
public class Friend {

	private String avatar;
	private String level;
	private String step;

	public String getAvatar() {
		return avatar;
	}

	public String getLevel() {
		return level;
	}

	public String getStep() {
		return step;
	}
}
