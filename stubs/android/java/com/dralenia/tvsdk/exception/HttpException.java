/* Replacement for the maker's SDK (not served): a failed request. */
package com.dralenia.tvsdk.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	/** The message is the cause's class name, e.g. "java.net.SocketTimeoutException". */
	public HttpException(Throwable cause) {
		super(cause.getClass().getName(), cause);
	}
}
