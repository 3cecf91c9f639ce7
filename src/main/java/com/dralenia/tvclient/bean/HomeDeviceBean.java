package com.dralenia.tvclient.bean;

import java.io.Serializable;

/**
 * Serializable so that a list of these can be sent as an intent extra.
 */
public class HomeDeviceBean implements Serializable{
	public String isAuth; //是否认证
	public String id; //家电ID
	public String breedurl; //家电品种图片
	public String brandurl; //家电品牌图片
	public String model; //家电型号
	public String serNum; //序列号  
	public String isProtect; //是否保修  
 
}
