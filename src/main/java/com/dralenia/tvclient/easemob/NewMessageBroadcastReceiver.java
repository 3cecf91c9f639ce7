/*
 * Reacts to new-message broadcasts by looking up the message by its "msgid" extra in
 * EMChatManager. Only messages whose "type" attribute is "6" are handled, and only while
 * ShowImageActivity or PlayerActivity is in front. For those, a background thread posts the
 * EMMessage itself as what=2 to the image viewer's handler, or otherwise to the player's danmu
 * handler. Other types are ignored.
 */
package com.dralenia.tvclient.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.activity.ShowImageActivity;
import com.dralenia.tvclient.bean.PushHistoryBean;

import org.videolan.vlc.gui.PlayerActivity;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {

	EMMessage message;
	private static final String TYPEVOICE = "6";
	String url = null;
	String text = null;
	private PushHistoryBean phb;

	@Override
	public void onReceive(Context context, Intent intent) {

		String msgId = intent.getStringExtra("msgid");
		// The sender is read but not used.
		intent.getStringExtra("from");
		// 获取到message
		message = EMChatManager.getInstance().getMessage(msgId);
		Log.d("NewMessageBroadcastReceiver", "xxx ");

		try {
			String type = message.getStringAttribute("type");
			if (TYPEVOICE.equals(type)) {
				if (ShowImageActivity.isFront || PlayerActivity.isFront) {
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = message;
							if (ShowImageActivity.isFront) {
								ShowImageActivity.handler.sendMessage(msg);
							} else {
								PlayerActivity.danmuHandler.sendMessage(msg);
							}
							SystemClock.sleep(4000);
						}
					}).start();
				}
			}
		} catch (EaseMobException e) {
			Log.d("NewMessageBroadcastReceiver", "xxx  exception = " + e.toString());
		}
	}
}
