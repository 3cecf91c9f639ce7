/*
 * Helpers for WeChat sharing, here turning a bitmap into PNG bytes.
 */
package com.dralenia.tvclient.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class Util {

	/** 图片转成 PNG 字节，recycle 为 true 时转完回收图片 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			// Recycling happens after compression; the caller must not draw or reuse the bitmap
			// afterwards.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
