/*
 * Holds one seckilling time range as strings (id, title, closed flag, start and end) together with
 * the list of SeckillingGood items that belong to it.
 */
package com.dream.smartcommunity.model;

import java.util.List;

/**
 * A seckilling time range and its goods.
 */
public class SeckillingCategory {

	private String id;
	private String title;
	private String isClosed;
	/**
	 * start and end are stored in whatever text form the caller sets; nothing here parses or
	 * compares them.
	 */
	private String start;
	private String end;
	private List<SeckillingGood> seckillingGoods;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsClosed(String isClosed) {
		this.isClosed = isClosed;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public List<SeckillingGood> getSeckillingGoods() {
		return seckillingGoods;
	}

	public void setSeckillingGoods(List<SeckillingGood> seckillingGoods) {
		this.seckillingGoods = seckillingGoods;
	}
}
