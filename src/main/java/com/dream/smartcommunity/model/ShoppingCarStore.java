/*
 * Holds one store's share of the cart: its id, name, total and count, the Shipping and Coupon
 * lists on offer, and per-store postscript, couponSn and shipping name, fee and id. All scalar
 * values are strings, and both lists are held by the reference passed to their setters.
 */
package com.dream.smartcommunity.model;

import java.util.List;

/**
 * A store in the shopping car, with its shippings and coupons.
 */
public class ShoppingCarStore {

	private String id;
	private String total;
	private String count;
	private String name;
	/**
	 * Null until set; the getter returns this same list, so adding a Shipping through it changes
	 * what this store holds.
	 */
	private List<Shipping> mListShipping;
	private List<Coupon> mListCoupon;
	private String postscript;
	private String couponSn;
	/**
	 * shippingName, shippingFee and shippingId are set on their own, apart from mListShipping;
	 * nothing here checks that they match one of its entries.
	 */
	private String shippingName;
	private String shippingFee;
	private String shippingId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Shipping> getmListShipping() {
		return mListShipping;
	}

	public void setmListShipping(List<Shipping> mListShipping) {
		this.mListShipping = mListShipping;
	}

	public List<Coupon> getmListCoupon() {
		return mListCoupon;
	}

	public void setmListCoupon(List<Coupon> mListCoupon) {
		this.mListCoupon = mListCoupon;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getCouponSn() {
		return couponSn;
	}

	public void setCouponSn(String couponSn) {
		this.couponSn = couponSn;
	}

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getShippingId() {
		return shippingId;
	}

	public void setShippingId(String shippingId) {
		this.shippingId = shippingId;
	}
}
