/* Replacement for the maker's SDK (not served): the callbacks of HttpUtils.send, all run on the main thread. */
package com.dralenia.tvsdk.http.callback;

import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
