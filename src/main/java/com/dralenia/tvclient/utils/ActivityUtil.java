/*
 * Gives any page one static call that closes the whole app through the application object's
 * exitApp.
 */
package com.dralenia.tvclient.utils;

import com.dralenia.tvclient.app.TvClientApplication;

/**
 * 页面管理
 */
public class ActivityUtil {

	/** 关闭打开着的所有页面 */
	public static void exit() {
		TvClientApplication.getIns().exitApp();
	}
}
