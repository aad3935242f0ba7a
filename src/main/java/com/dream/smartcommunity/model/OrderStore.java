package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * An order (the goods of one store). Goes through Intents as a Serializable.
 */
public class OrderStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String sn;
	private String storeName;
	private String type;
	private String extension;
	private String paymentName;
	private String goodsAmount;
	private String discount;
	private String orderAmount;
	private String invoiceNo;
	private String payTime;
	private String shippingTime;
	private String finishedTime;
	private String evaluationTime;
	private String evaluationStatus;
	private String status;
	private String buyerId;
	private String buyerName;
	private String buyerEmai;
	private String paymentId;
	private String paymentCode;
	private String outTradeSn;
	private String payMessage;
	private String postscript;
	private String payAlter;
	private String consignee;
	private String regionId;
	private String regionName;
	private String address;
	private String zipcode;
	private String phoneTel;
	private String phoneMobile;
	private String shippingName;
	private String shippingFee;
	private String addTime;
	private String goodsCount;
	private String consigneeTel;
	private String consigneeMobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getShippingTime() {
		return shippingTime;
	}

	public void setShippingTime(String shippingTime) {
		this.shippingTime = shippingTime;
	}

	public String getFinishedTime() {
		return finishedTime;
	}

	public void setFinishedTime(String finishedTime) {
		this.finishedTime = finishedTime;
	}

	public void setEvaluationTime(String evaluationTime) {
		this.evaluationTime = evaluationTime;
	}

	public String getEvaluationStatus() {
		return evaluationStatus;
	}

	public void setEvaluationStatus(String evaluationStatus) {
		this.evaluationStatus = evaluationStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerEmai() {
		return buyerEmai;
	}

	public void setBuyerEmai(String buyerEmai) {
		this.buyerEmai = buyerEmai;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public void setOutTradeSn(String outTradeSn) {
		this.outTradeSn = outTradeSn;
	}

	public void setPayMessage(String payMessage) {
		this.payMessage = payMessage;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public void setPayAlter(String payAlter) {
		this.payAlter = payAlter;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getPhoneTel() {
		return phoneTel;
	}

	public void setPhoneTel(String phoneTel) {
		this.phoneTel = phoneTel;
	}

	public String getPhoneMobile() {
		return phoneMobile;
	}

	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public void setConsigneeMobile(String consigneeMobile) {
		this.consigneeMobile = consigneeMobile;
	}
}
