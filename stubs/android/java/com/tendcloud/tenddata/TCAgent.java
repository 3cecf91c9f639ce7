/* Stand-in for the TalkingData analytics SDK (not served): records nothing, lets the app's calls run. */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
