/*
 * Holds a record linking a phone number to a TV's MAC, IP and registration id, plus an integer id.
 */
package com.dralenia.tvclient.bean;

public class GuanLianPhoneBean {
	public int id;
	public String phoneNum;
	public String tvMac;
	public String registerId;
	public String tvIp;

}
