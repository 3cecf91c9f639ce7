package com.dralenia.tvclient.beans;

/**
 * Card record with usage counts; the counts are strings except warrantyExtensionNum.
 */
public class CardNumBean {

	public String id;
	public String cardSer;// 卡号
	public String cardPwd;// 卡密码
	public String periodOfValidity;// 卡有效期
	public String cardCash;// 卡类型rmb
	public String totalNum;// 整卡延保次数
	public String surplusNum;// 剩余次数
	public String saleManId;// 销售人员ID
	public String saleManName;// 销售人员姓名
	public String activeTime;// 激活时间
	public String isActive;// 卡状态
	public String deadlineTime;// 激活后的到期时间
	public int warrantyExtensionNum;// 设备延保次数
	public String userId;
}
