/*
 * Two public text fields: the Chinese and the English subtitle title.
 */
package com.dralenia.tvclient.beans;

/**
 * 服务器推荐的一组字幕：中文和英文
 */
public class SubBean {
	public String chntitle;
	public String engtitle;
}
