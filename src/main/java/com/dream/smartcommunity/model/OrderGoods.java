package com.dream.smartcommunity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One goods of an order. Goes through Intents in a Parcelable ArrayList.
 */
public class OrderGoods implements Parcelable {

	private String id;
	private String name;
	private String image;
	private String price;
	private String count;
	private String specification;
	private String quantity;
	private String comment;
	private String recId;
	private String orderId;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(price);
		dest.writeString(count);
		dest.writeString(specification);
		dest.writeString(quantity);
		dest.writeString(comment);
		dest.writeString(recId);
		dest.writeString(orderId);
	}

	public static final Parcelable.Creator<OrderGoods> CREATOR = new Parcelable.Creator<OrderGoods>() {
		@Override
		public OrderGoods createFromParcel(Parcel source) {
			OrderGoods orderGoods = new OrderGoods();
			orderGoods.id = source.readString();
			orderGoods.name = source.readString();
			orderGoods.image = source.readString();
			orderGoods.price = source.readString();
			orderGoods.count = source.readString();
			orderGoods.specification = source.readString();
			orderGoods.quantity = source.readString();
			orderGoods.comment = source.readString();
			orderGoods.recId = source.readString();
			orderGoods.orderId = source.readString();
			return orderGoods;
		}

		@Override
		public OrderGoods[] newArray(int size) {
			return new OrderGoods[size];
		}
	};
}
