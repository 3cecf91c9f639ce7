/*
 * Response wrapper that pairs the user's Account in obj with the token string returned alongside
 * it.
 */
package com.dralenia.tvclient.beans;

/**
 * 登录、注册、修改资料的返回：obj 是用户信息
 */
public class RegisterReturn {
	private Account obj;
	private String token;

	public Account getObj() {
		return obj;
	}

	public void setObj(Account obj) {
		this.obj = obj;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
