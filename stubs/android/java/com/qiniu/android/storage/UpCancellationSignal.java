/* Replacement for the cloud storage SDK (not served here): asked while uploading whether to stop. */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
