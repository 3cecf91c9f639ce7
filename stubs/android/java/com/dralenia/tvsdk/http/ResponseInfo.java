/* Replacement for the maker's SDK (not served): what a successful request hands to onSuccess. */
package com.dralenia.tvsdk.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
