/* Replacement for the maker's SDK (not served): a failed database call. */
package com.dralenia.tvsdk.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
