package com.dream.smartcommunity.model;

/**
 * A customer service centre entry.
 */
public class CustomerService {

	private String name;
	private String im;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
