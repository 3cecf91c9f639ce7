/* Stand-in for the Aviary photo editor SDK's set-up check (not served). */
package com.aviary.android.feather.sdk.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.aviary.android.feather.sdk.FeatherActivity;

public class AviaryIntentConfigurationValidator {
	/** Throws unless the app's manifest declares an editor activity (a FeatherActivity). */
	public static void validateConfiguration(Context context) throws PackageManager.NameNotFoundException {
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		if (activities != null) {
			for (ActivityInfo a : activities) {
				try {
					if (FeatherActivity.class.isAssignableFrom(Class.forName(a.name))) {
						return;
					}
				} catch (ClassNotFoundException e) {
					// not loadable: not the editor
				}
			}
		}
		throw new IllegalStateException("no editor activity declared in the manifest");
	}
}
