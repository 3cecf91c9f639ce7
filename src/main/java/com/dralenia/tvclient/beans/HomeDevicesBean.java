/*
 * Serializable record of an appliance's brand, breed, name, model, images and device id, with card
 * and warranty flags stored as 0 or 1 ints.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;

public class HomeDevicesBean implements Serializable {
	public String id;
	public String breed;// 品牌id
	public String brand;// 品牌名称
	public String elecname;
	public String model;
	public String brandurl;
	public String elcDeviceId;// 设备ID,用来请求产品类别标识，服务信息，故障代码信息
	public String breedurl;
	public String breedname;
	public int isAuth;// 卡 0   1
	public int isProtect;// 保 0   1
}
