/*
 * Stores a saved address with string coordinates, owner id and creation date.
 */
package com.dralenia.tvclient.beans;

public class MyAddressBean {

	public String id;
	public String latitude;// 纬度
	public String longitude;// 经度
	public String address;// 详细地址
	public String userid;
	public String createdate;// 日期

}
