/*
 * A top-up option built in one constructor call; price and amount are kept as text, not numbers.
 */
package com.dralenia.tvclient.beans;

/**
 * 充值项：价格，说明，金额
 */
public class TopupBeans {
	public String price;
	public String desc;
	public String amount;

	public TopupBeans(String price, String desc, String amount) {
		this.price = price;
		this.desc = desc;
		this.amount = amount;
	}
}
