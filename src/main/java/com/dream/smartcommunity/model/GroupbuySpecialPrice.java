package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * The special price of one spec in a group buy or seckilling.
 */
public class GroupbuySpecialPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String price;
	private String quantity;
	private String priceOld;
	private String spec;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPriceOld() {
		return priceOld;
	}

	public void setPriceOld(String priceOld) {
		this.priceOld = priceOld;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
