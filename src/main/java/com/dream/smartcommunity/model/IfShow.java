package com.dream.smartcommunity.model;

/**
 * One choice of the product "show" picker (value and label).
 */
public class IfShow {

	private String value;
	private String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
