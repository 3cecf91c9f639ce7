/* Replacement for the maker's SDK (not served): writes a bitmap to a file. */
package com.dralenia.tvsdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StreamUtil {

	/** PNG for a ".png" path, JPEG otherwise; failures are logged, not thrown. */
	public static void saveBitmap(String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			LogUtil.d("StreamUtil", "saveBitmap " + path + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.d("StreamUtil", "close " + path + ": " + e);
				}
			}
		}
	}
}
