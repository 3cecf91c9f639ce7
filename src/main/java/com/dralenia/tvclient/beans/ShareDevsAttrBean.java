/*
 * A single int flag; its default of 0 falls in the no-shareable-device case.
 */
package com.dralenia.tvclient.beans;

/**
 * 可分享设备列表的附加信息
 */
public class ShareDevsAttrBean {
	public int shareOwnDevice;// 1：分享自己的设备 2：分享对方的设备 其它：无可分享设备
}
