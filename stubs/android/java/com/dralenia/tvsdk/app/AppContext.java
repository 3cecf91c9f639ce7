/* Replacement for the maker's SDK (not served): the application context, set by the Application class. */
package com.dralenia.tvsdk.app;

import android.content.Context;

public class AppContext {

	public static Context mMainContext;
}
