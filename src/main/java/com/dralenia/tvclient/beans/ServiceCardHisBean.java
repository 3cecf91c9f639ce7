/*
 * Plain record of one card use: the card, the order id and the date.
 */
package com.dralenia.tvclient.beans;

/**
 * 服务卡的一条消费记录：所用的卡，订单号和消费日期
 */
public class ServiceCardHisBean {
	public CardNumBean card;
	public String orderId;
	public String consumptionDate;
}
