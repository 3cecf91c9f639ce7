/*
 * Base for asynchronous result callbacks. Every hook has an empty body, so subclasses override
 * only the outcomes they handle, and T is the success payload type.
 */
package com.dralenia.tvclient.manager;

public abstract class ManagerCallBack<T> {

	/**
	 * 进行网络请求失败的时候调用.
	 * 
	 * @param msg
	 *            错误提示.
	 */
	public void onFailure(String msg) {
	}

	/**
	 * 在进度更新的时候进行回调.
	 * 
	 * @param progress
	 *            进度.
	 */
	public void onProgress(int progress) {
	}

	/**
	 * 当网络请求成功的时候调用.
	 * 
	 * @param returnContent
	 *            请求返回的数据.
	 */
	public void onSuccess(T returnContent) {
	}

}
