package com.dralenia.tvclient.utils;

import android.content.Context;

import java.io.File;

public class FileUrlUtils {

	/**
	 * 根据文件的下载地址创建文件,把下载的文件放在应用的files目录下
	 * 
	 * @param path
	 */
	public static File getFile(String path, Context context) {
		File file = null;
		try {
			file = new File(context.getFilesDir(), getFilePath(path));
			if (!file.exists()) {
				file.createNewFile();
			}
			// Only this file becomes readable by other apps (the package installer reads a
			// downloaded APK); the rest of the files directory stays private.
			file.setReadable(true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Same as getFile, but path is used as given, relative to getFilesDir().
	 */
	public static File getApkPath(String path, Context context) {
		File file = null;
		try {
			file = new File(context.getFilesDir(), path);
			if (!file.exists()) {
				file.createNewFile();
			}
			file.setReadable(true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public static String getFilePath(String path) {
		return path.substring(path.lastIndexOf("/"), path.length());
	}
	
	
	/**
	 * Returns the appicon directory under the files directory, creating it if it does not exist.
	 */
	public static File getIconPath(Context context) {
		File file = null;
		try {
			file = new File(context.getFilesDir() + "/appicon", "");
			if (!file.exists()) {
				file.mkdirs();
			}
			Runtime.getRuntime().exec(
					"chmod -R 755 " + file.getPath());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

}
