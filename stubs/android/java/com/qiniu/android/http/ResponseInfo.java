/* Replacement for the cloud storage SDK's upload result (not served here): status code and error text. */
package com.qiniu.android.http;

public final class ResponseInfo {
	/** The upload was cancelled through UpCancellationSignal. */
	public static final int CANCELLED = -2;
	/** The storage could not be reached. */
	public static final int NETWORK_ERROR = -1;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + "}";
	}
}
