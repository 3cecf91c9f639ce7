/* Replacement for the maker's SDK (not served): screen, device and storage facts. */
package com.dralenia.tvsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.UUID;

public class MDMUtils {

	public static int mScreenWidth;
	public static int mScreenHeight;

	public static void initScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	public static int dip2px(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** This device's tag: its ANDROID_ID, or a random one, kept from the first call on. */
	public static String getDevicesType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tvsdk", Context.MODE_PRIVATE);
		String tag = sp.getString("device_tag", null);
		if (tag == null) {
			tag = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (tag == null || tag.length() == 0) {
				tag = UUID.randomUUID().toString().replace("-", "");
			}
			sp.edit().putString("device_tag", tag).commit();
		}
		return tag;
	}

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getStatusHeight(Activity activity) {
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** The versionName of an installed package, or "" when it is not installed. */
	public static String getVersion(Context context, String packageName) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's folder on external storage, created if missing, ending in "/". */
	public static String getAppSDRootDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "tvclient");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
