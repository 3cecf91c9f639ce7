/*
 * Generic reply envelope in which every field, even success and statusCode, is a String.
 */
package com.dralenia.tvclient.beans;

public class ResponseBean {
	public String statusCode;

	public String msg;

	public String success;// 错误返回false,请执行正确报文返回

	public String obj;

	public String data;// 返回的数据

	public String attributes;
}
