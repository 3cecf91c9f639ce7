/*
 * A service order as returned by the server; it is Serializable, so it can travel whole in Intent
 * extras or a Bundle between screens.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;

/**
 * 我的服务订单
 */
public class OrderBean implements Serializable {
	private String orderId;
	private String orderInfo;// 服务内容
	private String homeAddress;
	private String phone;
	/**
	 * Kept as text; parse it with new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") before comparing or
	 * sorting orders.
	 */
	private String orderTime;// yyyy-MM-dd HH:mm:ss
	/**
	 * The int defaults to 0, so an order whose state was never set reads as waiting for
	 * assignment.
	 */
	private int orderState;// 0 待分配 1 已分配 2 已提交待付款 3 已完成
	/**
	 * The two card fields are plain ints; nothing beyond their field comments gives them meaning
	 * here.
	 */
	private int isUseCardPay;// 是否使用卡支付上门费
	private int cardServiceFeeIsPay;// 卡支付上门服务费的状态

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getIsUseCardPay() {
		return isUseCardPay;
	}

	public void setIsUseCardPay(int isUseCardPay) {
		this.isUseCardPay = isUseCardPay;
	}

	public int getCardServiceFeeIsPay() {
		return cardServiceFeeIsPay;
	}

	public void setCardServiceFeeIsPay(int cardServiceFeeIsPay) {
		this.cardServiceFeeIsPay = cardServiceFeeIsPay;
	}
}
