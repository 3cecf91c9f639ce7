/* Replacement for the maker's SDK (not served): the HTTP method names that HttpUtils.send takes. */
package com.dralenia.tvsdk.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
