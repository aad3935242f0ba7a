package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * An image of goods.
 */
public class GoodsImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String thumbnail;
	private String goodsId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
}
