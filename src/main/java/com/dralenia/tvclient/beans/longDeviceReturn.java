/*
 * Carries only the server's message text.
 */
package com.dralenia.tvclient.beans;

/**
 * 修改远程设备备注（action 1040）的返回
 */
public class longDeviceReturn {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
