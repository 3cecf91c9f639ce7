/*
 * Carries a card's id, number, password, validity period, expiry time, cash value and type through
 * private fields with plain getters and setters.
 */
package com.dralenia.tvclient.beans;

/**
 * 卡信息bean
 * 
 * 
 */

public class CardBean {
	private String id;
	private String deadlineTime;// 到期时间
	private String cardSer;// 卡号
	private String cardPwd;// 卡密码
	private String periodOfValidity;// 卡有效期
	/**
	 * Kept as a string, so no numeric parsing or range check happens in this class.
	 */
	private String cardCash;// 卡类型rmb
	/**
	 * The only primitive field, so an unset type reads as 0 while unset strings read as null.
	 */
	private int cardType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeadlineTime() {
		return deadlineTime;
	}

	public void setDeadlineTime(String deadlineTime) {
		this.deadlineTime = deadlineTime;
	}

	public String getCardSer() {
		return cardSer;
	}

	public void setCardSer(String cardSer) {
		this.cardSer = cardSer;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getPeriodOfValidity() {
		return periodOfValidity;
	}

	public void setPeriodOfValidity(String periodOfValidity) {
		this.periodOfValidity = periodOfValidity;
	}

	public String getCardCash() {
		return cardCash;
	}

	public void setCardCash(String cardCash) {
		this.cardCash = cardCash;
	}

}
