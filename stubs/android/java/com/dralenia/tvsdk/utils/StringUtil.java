/* Replacement for the maker's SDK (not served): empty-text checks. */
package com.dralenia.tvsdk.utils;

public class StringUtil {

	/** True for null and for "". */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}
}
