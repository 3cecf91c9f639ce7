/*
 * Declares an activity with no behaviour beyond what Activity itself provides.
 */
package com.dralenia.tvclient.vlc;

import android.app.Activity;

public class FullscreenVlcPlayer extends Activity
{

}
