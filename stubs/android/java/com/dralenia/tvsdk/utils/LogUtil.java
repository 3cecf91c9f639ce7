/* Replacement for the maker's SDK (not served): debug logging. */
package com.dralenia.tvsdk.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
