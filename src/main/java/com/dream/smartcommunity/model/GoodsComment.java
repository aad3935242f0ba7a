package com.dream.smartcommunity.model;

/**
 * A comment on goods.
 */
public class GoodsComment {

	private String goodsId;
	private String goodsName;
	private String specification;
	private String evaluation;
	private String comment;
	private String time;
	private String userName;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
