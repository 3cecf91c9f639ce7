/*
 * Serializable picture record: uploader identity, device, image key and push time, plus two
 * interface helpers, a selection flag and a grid image URL derived elsewhere.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ImageBean implements Serializable {
	public String id;
	public String headimg;
	/** 用户名 */
	public String dearname;
	/** 手机号码 */
	public String phone;
	public String device;
	public String time;
	public String deviceid;
	public String filekey;// 图片地址
	public String push_time;// 推送时间
	public boolean isSelect;// 九宫格中判断是否选中用
	public String userid;
	public String sudokuImgUrl;// 中间变量 九宫格
}
