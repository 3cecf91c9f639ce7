package com.dralenia.tvclient.chathelper;

/**
 * 本应用的环信帮助类
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}
}
