/*
 * Holds one goods entry of a reduction activity: its own id, name, picture and price, plus the
 * activity's id, title and image, all as strings set by the caller. It does not implement
 * Serializable, unlike the activity class.
 */
package com.dream.smartcommunity.model;

/**
 * A goods of a reduction activity.
 */
public class ProductReductionGood {

	private String goodsId;
	private String activityId;
	private String title;
	private String image;
	private String goodsName;
	private String goodPic;
	/**
	 * The price is kept as text, so any arithmetic on it needs parsing first.
	 */
	private String price;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodPic() {
		return goodPic;
	}

	public void setGoodPic(String goodPic) {
		this.goodPic = goodPic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
