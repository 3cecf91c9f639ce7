/*
 * Holds one APK download URL as a public field.
 */
package com.dralenia.tvclient.bean;

/**
 *         列表Bean
 */
public class ApkBean {

	public String apkurl;

}
