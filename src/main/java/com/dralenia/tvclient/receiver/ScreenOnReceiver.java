/*
 * Starts WebService when the screen turns on or off and shows a short toast naming the event. Both
 * branches build the same service intent, and any other action does nothing.
 */
package com.dralenia.tvclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dralenia.tvclient.httpserver.WebService;

public class ScreenOnReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 接受开屏的意图
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Intent i = new Intent(context, WebService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// startService on a service that is already running sends it another start request and
			// does not create a second instance.
			context.startService(i);
			Toast.makeText(context, "ScreenOn", Toast.LENGTH_SHORT).show();
		}

		// 接收锁屏的意图
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Intent i = new Intent(context, WebService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
			Toast.makeText(context, "ScreenOff", Toast.LENGTH_SHORT).show();
		}
	}
}
