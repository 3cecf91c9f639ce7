package com.easemob;

/**
 * Stand-in for the IM SDK's callback (com.easemob, served by no registry): told how a login or a
 * send ended.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
