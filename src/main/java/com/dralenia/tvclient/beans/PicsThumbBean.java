/*
 * Carries only a selection flag for a thumbnail, false by default.
 */
package com.dralenia.tvclient.beans;

public class PicsThumbBean {

	public boolean isSelect;// 图片九宫格判断是否选中
}
