/*
 * Holds only the prepay id from the server response.
 */
package com.dralenia.tvclient.beans;

/**
 * 服务卡下单后服务器返回的微信预支付单
 */
public class WxPayBean {
	public String prepay_id;
}
