/*
 * Holds a user's phone, name and head image as three public strings.
 */
package com.dralenia.tvclient.bean;

public class UserBeans {
	public String phone, name, headimg;
}
