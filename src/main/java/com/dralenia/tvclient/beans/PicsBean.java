/*
 * Maps one user id to that user's list of ImageBean pictures.
 */
package com.dralenia.tvclient.beans;

import java.util.ArrayList;

public class PicsBean {
	public String userId;// 用户ID
	public ArrayList<ImageBean> imgs;// 关于改用户改时间段的图片集合
}
