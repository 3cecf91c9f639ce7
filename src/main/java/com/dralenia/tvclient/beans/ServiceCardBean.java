/*
 * Cannot change once built: there are no setters, and the no-argument constructor leaves cardFlag
 * null and peopleCount 0.
 */
package com.dralenia.tvclient.beans;

/**
 * 服务卡套餐：卡类型（"0"-"3"）和买过的人数
 */
public class ServiceCardBean {
	private String cardFlag;
	private int peopleCount;

	public ServiceCardBean() {
	}

	public ServiceCardBean(String cardFlag, int peopleCount) {
		this.cardFlag = cardFlag;
		this.peopleCount = peopleCount;
	}

	public String getCardFlag() {
		return cardFlag;
	}

	public int getPeopleCount() {
		return peopleCount;
	}
}
