package com.dream.smartcommunity.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group-buy activity, with the special prices of its specs.
 */
public class Groupbuy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String startTime;
	private String endTime;
	private String price;
	private String goodId;
	private String recommended;
	private String image;
	private String booked;
	private String minQuantity;
	private String maxPerUser;
	private String views;
	private String desc;
	private String groupContent;
	private String goodsImage;
	private String goodsName;
	private String state;
	private String orderId;
	private List<GroupbuySpecialPrice> mListSpecialPrice;
	private String groupDetail;
	private String groupCount;
	private String spec;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBooked() {
		return booked;
	}

	public void setBooked(String booked) {
		this.booked = booked;
	}

	public String getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(String minQuantity) {
		this.minQuantity = minQuantity;
	}

	public String getMaxPerUser() {
		return maxPerUser;
	}

	public void setMaxPerUser(String maxPerUser) {
		this.maxPerUser = maxPerUser;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGroupContent() {
		return groupContent;
	}

	public void setGroupContent(String groupContent) {
		this.groupContent = groupContent;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public List<GroupbuySpecialPrice> getmListSpecialPrice() {
		return mListSpecialPrice;
	}

	public void setmListSpecialPrice(List<GroupbuySpecialPrice> mListSpecialPrice) {
		this.mListSpecialPrice = mListSpecialPrice;
	}

	public String getGroupDetail() {
		return groupDetail;
	}

	public void setGroupDetail(String groupDetail) {
		this.groupDetail = groupDetail;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
