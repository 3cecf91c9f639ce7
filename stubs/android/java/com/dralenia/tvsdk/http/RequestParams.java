/* Replacement for the maker's SDK (not served): the parameters of one request. */
package com.dralenia.tvsdk.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** Free for the caller: tells its callbacks which request answered. */
	public int requestId;

	private final List<String[]> bodyParameters = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParameters.add(new String[] { name, value });
	}

	/** Name and value pairs in the order they were added. */
	public List<String[]> getBodyParameters() {
		return bodyParameters;
	}
}
