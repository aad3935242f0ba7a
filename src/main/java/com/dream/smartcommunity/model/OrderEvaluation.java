package com.dream.smartcommunity.model;

/**
 * The buyer's evaluation of one goods of an order.
 */
public class OrderEvaluation {

	private String evaluation;
	private String comment;
	private String recId;

	public String getEvaluation() {
		return evaluation;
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

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}
}
