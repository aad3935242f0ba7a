package com.dream.smartcommunity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Goods of a store.
 */
public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String storeId;
	private String type;
	private String name;
	private String cateId;
	private String cateName;
	private String brand;
	private String specQty;
	private String specName1;
	private String specName2;
	private String ifShow;
	private String closed;
	private String addTime;
	private String recommended;
	private String image;
	private String specId;
	private String spec1;
	private String spec2;
	private String colorRGB;
	private String price;
	private String stock;
	private String storeName;
	private String regionId;
	private String regionName;
	private String creditValue;
	private String sgrade;
	private String views;
	private String sales;
	private String comments;
	private String collects;
	private String description;
	private String groupbuy;
	private String isFull;
	private String isGroupbuy;
	private String isSeckilling;
	private List<GoodsImage> mListGoodsImage;
	private String marketPrice;
	private String storeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSpecQty(String specQty) {
		this.specQty = specQty;
	}

	public void setSpecName1(String specName1) {
		this.specName1 = specName1;
	}

	public void setSpecName2(String specName2) {
		this.specName2 = specName2;
	}

	public String getIfShow() {
		return ifShow;
	}

	public void setIfShow(String ifShow) {
		this.ifShow = ifShow;
	}

	public void setClosed(String closed) {
		this.closed = closed;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getRecommended() {
		return recommended;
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

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getSpec1() {
		return spec1;
	}

	public void setSpec1(String spec1) {
		this.spec1 = spec1;
	}

	public String getSpec2() {
		return spec2;
	}

	public void setSpec2(String spec2) {
		this.spec2 = spec2;
	}

	public void setColorRGB(String colorRGB) {
		this.colorRGB = colorRGB;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setCreditValue(String creditValue) {
		this.creditValue = creditValue;
	}

	public void setSgrade(String sgrade) {
		this.sgrade = sgrade;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCollects(String collects) {
		this.collects = collects;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupbuy() {
		return groupbuy;
	}

	public void setGroupbuy(String groupbuy) {
		this.groupbuy = groupbuy;
	}

	public String getIsFull() {
		return isFull;
	}

	public void setIsFull(String isFull) {
		this.isFull = isFull;
	}

	public String getIsGroupbuy() {
		return isGroupbuy;
	}

	public void setIsGroupbuy(String isGroupbuy) {
		this.isGroupbuy = isGroupbuy;
	}

	public String getIsSeckilling() {
		return isSeckilling;
	}

	public void setIsSeckilling(String isSeckilling) {
		this.isSeckilling = isSeckilling;
	}

	public List<GoodsImage> getmListGoodsImage() {
		return mListGoodsImage;
	}

	public void setmListGoodsImage(List<GoodsImage> mListGoodsImage) {
		this.mListGoodsImage = mListGoodsImage;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
}
