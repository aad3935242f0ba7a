/*
 * Holds one convenience-service category and implements Parcelable by hand, so it can be put into
 * Intents and Bundles. writeToParcel writes the six fields in a fixed order, and CREATOR reads
 * them back in that same order.
 */
package com.dream.smartcommunity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of convenience services.
 */
public class ConvenienceCategory implements Parcelable {

	private String id;
	private String name;
	private String type;
	/**
	 * parentId, ifShow and sortOrder have setters only, but they still travel through the parcel.
	 */
	private String parentId;
	private String ifShow;
	private String sortOrder;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setIfShow(String ifShow) {
		this.ifShow = ifShow;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly; a field added at different positions in
		// the two methods shifts every later value into the wrong field.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(parentId);
		dest.writeString(ifShow);
		dest.writeString(sortOrder);
	}

	public static final Parcelable.Creator<ConvenienceCategory> CREATOR = new Parcelable.Creator<ConvenienceCategory>() {
		@Override
		public ConvenienceCategory createFromParcel(Parcel source) {
			// Fills the private fields directly, reading them in the order they were written.
			ConvenienceCategory convenienceCategory = new ConvenienceCategory();
			convenienceCategory.id = source.readString();
			convenienceCategory.name = source.readString();
			convenienceCategory.type = source.readString();
			convenienceCategory.parentId = source.readString();
			convenienceCategory.ifShow = source.readString();
			convenienceCategory.sortOrder = source.readString();
			return convenienceCategory;
		}

		@Override
		public ConvenienceCategory[] newArray(int size) {
			return new ConvenienceCategory[size];
		}
	};
}
