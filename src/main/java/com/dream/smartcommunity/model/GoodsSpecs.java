package com.dream.smartcommunity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A spec (sku) of goods: spec1/spec2 values, price and stock.
 */
public class GoodsSpecs implements Parcelable {

	private String id;
	private String goodsId;
	private String spec1;
	private String spec2;
	private String colorRGB;
	private String price;
	private String stock;
	private String sku;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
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

	public void setSku(String sku) {
		this.sku = sku;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(goodsId);
		dest.writeString(spec1);
		dest.writeString(spec2);
		dest.writeString(colorRGB);
		dest.writeString(price);
		dest.writeString(stock);
		dest.writeString(sku);
	}

	public static final Parcelable.Creator<GoodsSpecs> CREATOR = new Parcelable.Creator<GoodsSpecs>() {
		@Override
		public GoodsSpecs createFromParcel(Parcel source) {
			GoodsSpecs goodsSpecs = new GoodsSpecs();
			goodsSpecs.id = source.readString();
			goodsSpecs.goodsId = source.readString();
			goodsSpecs.spec1 = source.readString();
			goodsSpecs.spec2 = source.readString();
			goodsSpecs.colorRGB = source.readString();
			goodsSpecs.price = source.readString();
			goodsSpecs.stock = source.readString();
			goodsSpecs.sku = source.readString();
			return goodsSpecs;
		}

		@Override
		public GoodsSpecs[] newArray(int size) {
			return new GoodsSpecs[size];
		}
	};
}
