package com.dralenia.tvclient.beans;

import com.dralenia.tvclient.bean.UpdateBean;

public class CheckUpdateBean {
	public String attributes;// 附带各种其他参数的属性

	public String msg;// successful 成功 none没有更新

	public boolean success;// 错误返回false,请执行正确报文返回

	/**
	 * Update payload; success and msg tell whether it applies.
	 */
	public UpdateBean obj;// 实例化模型

}
