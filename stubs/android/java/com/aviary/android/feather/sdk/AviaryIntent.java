/* Stand-in for the Aviary photo editor SDK's intent helper (not served): only the members the app calls. */
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {
	/** The editor's content delivery service, which has nothing to fetch here: no service takes it. */
	public static Intent createCdsInitIntent(Context context) {
		return new Intent("aviary.intent.action.CDS_INIT").setPackage(context.getPackageName());
	}
}
