/*
 * Holds one message entry as public string fields for name, type, content, date, file key and
 * image URLs; it is Serializable with a fixed version id.
 */
package com.dralenia.tvclient.bean;

import java.io.Serializable;

/**
 *         消息列表
 */
public class MsgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Id;// 消息id
	public String dearname;
	public String type;
	public String content;
	public String date;
	public String filekey;
	public String imgurl;
	public String headImg;

}
