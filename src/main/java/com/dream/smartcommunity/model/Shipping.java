/*
 * Holds a shipping way's fee, name and id as strings. writeToParcel and CREATOR must handle the
 * three strings in the same order, fee, name, id; otherwise the values land in the wrong fields on
 * the receiving side.
 */
package com.dream.smartcommunity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping way of a store. Goes through Intents as a Parcelable.
 */
public class Shipping implements Parcelable {

	private String fee;
	private String name;
	private String id;

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		// Zero because nothing written to the parcel is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fee);
		dest.writeString(name);
		dest.writeString(id);
	}

	/**
	 * Builds a Shipping with the no-argument constructor and fills its fields directly; a field
	 * added to writeToParcel must be read here at the same position.
	 */
	public static final Parcelable.Creator<Shipping> CREATOR = new Parcelable.Creator<Shipping>() {
		@Override
		public Shipping createFromParcel(Parcel source) {
			Shipping shipping = new Shipping();
			shipping.fee = source.readString();
			shipping.name = source.readString();
			shipping.id = source.readString();
			return shipping;
		}

		@Override
		public Shipping[] newArray(int size) {
			return new Shipping[size];
		}
	};
}
