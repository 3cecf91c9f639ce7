package com.easemob.exceptions;

/**
 * Stand-in for the IM SDK's exception: a failed server call, with its error code (-1015: the user
 * already exists).
 */
public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(String message) {
		this(-1, message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
