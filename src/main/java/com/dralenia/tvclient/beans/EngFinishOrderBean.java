package com.dralenia.tvclient.beans;

/**
 * 已完成各分类订单数量
 * 
 */
public class EngFinishOrderBean {
	/**
	 * One entry per classify value, holding its finished order count.
	 */
	public int count;// 订单数
	public String classify;// 订单类型
}
