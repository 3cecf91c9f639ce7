/* Replacement for the cloud storage SDK's upload options (not served here): extra fields, type, progress and cancel hooks. */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final Map<String, String> params;
	final String mimeType;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
