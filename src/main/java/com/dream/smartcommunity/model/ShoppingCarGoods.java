/*
 * Holds one cart line. It has ids tying it to a user, a store and a spec, along with the goods
 * name, specification, price, quantity and image, and outOfStock, type and activity values. Every
 * value, numeric ones included, is a string, so totals built from price and quantity need parsing
 * first.
 */
package com.dream.smartcommunity.model;

/**
 * A goods in the shopping car.
 */
public class ShoppingCarGoods {

	private String id;
	private String userId;
	private String recId;
	private String storeId;
	private String name;
	/**
	 * specId, specification and spec are three separate fields; the class does not keep them in
	 * step with each other.
	 */
	private String specId;
	private String specification;
	/**
	 * For example, price "12.50" and quantity "2" must both be parsed before multiplying to 25.00;
	 * parsing empty or non-numeric text throws.
	 */
	private String price;
	private String quantity;
	private String image;
	private String outOfStock;
	private String type;
	private String activity;
	private String spec;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setOutOfStock(String outOfStock) {
		this.outOfStock = outOfStock;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
