/*
 * Holds an update-check reply: message, success flag, attributes and an UpdateBean payload.
 */
package com.dralenia.tvclient.bean;

public class CheckUpdateBean {
	public String msg;
	public boolean success;
	public String attributes;
	public UpdateBean obj;
}
