/* Stand-in for the JPush push SDK (not served): no push service, lets the app's calls run. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
