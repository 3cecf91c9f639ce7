/*
 * Copies one HTTP response body into a file in 8 KB chunks, creating the folder first; it blocks
 * until done and throws on any failure.
 */
package com.dralenia.tvclient.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicDownloadUtils {

	/** 下载图片到 dirPath/fileName，在调用者的线程里执行 */
	public static void downloadPics(String url, String fileName, String dirPath) throws Exception {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The 5 s limit covers only establishing the connection.
		conn.setConnectTimeout(5000);
		InputStream in = conn.getInputStream();
		// FileOutputStream truncates an existing file of the same name.
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The file, the stream and the connection are all released even when copying fails
			// partway.
			out.close();
			in.close();
			conn.disconnect();
		}
	}
}
