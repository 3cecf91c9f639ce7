/*
 * A chat contact whose only state set here is the username.
 */
package com.dralenia.tvclient.beans;

import com.easemob.chat.EMContact;

/**
 * 环信联系人：用户名即手机号
 */
@SuppressWarnings("serial")
public class User extends EMContact {

	public User(String username) {
		this.username = username;
	}
}
