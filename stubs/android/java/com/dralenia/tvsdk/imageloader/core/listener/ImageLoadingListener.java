/* Replacement for the maker's SDK (not served): the callbacks of ImageLoader.displayImage, run on the main thread. */
package com.dralenia.tvsdk.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.dralenia.tvsdk.imageloader.core.assist.FailReason;

public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** The view was given another image before this one was ready. */
	void onLoadingCancelled(String imageUri, View view);
}
