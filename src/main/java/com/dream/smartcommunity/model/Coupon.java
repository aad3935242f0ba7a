package com.dream.smartcommunity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon of a store.
 */
public class Coupon implements Parcelable {

	private String userId;
	private String sn;
	private String receiveTime;
	private String id;
	private String storeId;
	private String name;
	private String value;
	private String useTimes;
	private String startTime;
	private String endTime;
	private String minAmount;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setValue(String value) {
		this.value = value;
	}

	public void setUseTimes(String useTimes) {
		this.useTimes = useTimes;
	}

	public String getStartTime() {
		return startTime;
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

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(sn);
		dest.writeString(receiveTime);
		dest.writeString(id);
		dest.writeString(storeId);
		dest.writeString(name);
		dest.writeString(value);
		dest.writeString(useTimes);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(minAmount);
	}

	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel source) {
			Coupon coupon = new Coupon();
			coupon.userId = source.readString();
			coupon.sn = source.readString();
			coupon.receiveTime = source.readString();
			coupon.id = source.readString();
			coupon.storeId = source.readString();
			coupon.name = source.readString();
			coupon.value = source.readString();
			coupon.useTimes = source.readString();
			coupon.startTime = source.readString();
			coupon.endTime = source.readString();
			coupon.minAmount = source.readString();
			return coupon;
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
