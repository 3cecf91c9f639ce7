/*
 * Turns an image Uri into a file path: file Uris give their path directly and content Uris are
 * asked for the media DATA column.
 */
package com.dralenia.tvclient.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathUtils {

	/** 图片 Uri 对应的文件路径，没有文件路径时返回 null */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			// A file Uri already carries the path.
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the cursor on every path, including the early return
				// above.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
