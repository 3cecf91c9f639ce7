/*
 * Both methods prepend NetConstants.URL to the given path, so "a.do" becomes NetConstants.URL +
 * "a.do".
 */
package com.dralenia.tvclient.constants;

import com.dralenia.tvclient.utils.NetConstants;

public class HttpApi {

	public static String getUrl(String path) {
		return NetConstants.URL + path;
	}

	public static String getUrl1(String path) {
		return NetConstants.URL + path;
	}
}
