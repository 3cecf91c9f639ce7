/*
 * Shared patterns for server timestamps with and without the time of day; a SimpleDateFormat holds
 * state while it works, so threads that use one instance at the same time need outside locking.
 */
package com.dralenia.tvclient.utils;

import java.text.SimpleDateFormat;

/**
 * 服务器使用的时间格式
 */
public class DateFormatConfig {
	public static final SimpleDateFormat SDF_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
}
