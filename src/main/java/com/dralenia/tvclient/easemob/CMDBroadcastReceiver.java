/*
 * Turns an incoming Easemob command broadcast into a UI action, chosen by the message's "type"
 * attribute. A video command closes other screens and opens PlayerActivity. An image command opens
 * ShowImageActivity. A text command is forwarded as a TanmuBean to whichever viewer is in front. A
 * pay command opens PayQrCodeDialog. For video and image, a PushHistoryBean is filled during the
 * routing and then completed after it. That bean travels to the opened activity as the
 * serializable "url" extra.
 */
package com.dralenia.tvclient.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.activity.PayQrCodeDialog;
import com.dralenia.tvclient.activity.ShowImageActivity;
import com.dralenia.tvclient.bean.PushHistoryBean;
import com.dralenia.tvclient.bean.TanmuBean;
import com.dralenia.tvclient.utils.ActivityUtil;

import org.videolan.vlc.gui.PlayerActivity;

public class CMDBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Reassigned on every broadcast and read later by the background thread, so a newer broadcast
	 * replaces what a still-running thread sees.
	 */
	EMMessage message;
	private static final String TYPETEXT = "3";
	private static final String TYPEVIDEO = "4";
	private static final String TYPEIMAGE = "2";
	private static final String TYPEPAYERWEIMA = "8";
	/**
	 * Holds the video URL or image file key for the launch step below; the text thread also writes
	 * it.
	 */
	String url = null;
	String text = null;
	private PushHistoryBean phb;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = null;
		message = intent.getParcelableExtra("message");
		phb = new PushHistoryBean();
		String type = null;
		try {
			type = message.getStringAttribute("type");
			if (TYPEVIDEO.equals(type)) {
				phb.groupId = message.getStringAttribute("groupid");
				// When the image viewer is showing, it is sent what=3 before the player is opened.
				if (ShowImageActivity.isFront) {
					Message msg = new Message();
					msg.what = 3;
					ShowImageActivity.handler.sendMessage(msg);
				}
				// Runs before the player is started, so the player opens with the other pages
				// already closed.
				ActivityUtil.exit();// 关闭其它页面
				url = message.getStringAttribute("videourl");
				mIntent = new Intent(context, PlayerActivity.class);

			} else if (TYPEIMAGE.equals(type)) {
				phb.groupId = message.getStringAttribute("groupid");
				url = message.getStringAttribute("filekey");
				phb.filekey = url;
				phb.push_time = message.getStringAttribute("time");
				// mIntent is assigned last in the image branch (and after the video URL in the
				// video branch), so a missing attribute throws before it is set and nothing is
				// launched.
				mIntent = new Intent(context, ShowImageActivity.class);
			} else if (TYPETEXT.equals(type)) {
				phb.groupId = message.getStringAttribute("groupid");

				// 处理弹幕
				if (ShowImageActivity.isFront || PlayerActivity.isFront) {
					text = message.getStringAttribute("msgInfos");
					// Each text broadcast starts its own thread. The 4000 ms sleep comes after
					// sending, so it only keeps that thread alive and does not space out later
					// messages.
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.what = 1;
							TanmuBean bean = new TanmuBean();
							bean.setColor(Color.parseColor("#ffffff"));
							bean.setContent(text);
							try {
								bean.dearname = message.getStringAttribute("dearname");
								bean.headimg = message.getStringAttribute("headimg");
								bean.groupId = message.getStringAttribute("groupid");
								url = message.getStringAttribute("filekey");
								bean.fileKey = url;
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
							msg.obj = bean;
							// If both flags are true, the image viewer gets the message.
							if (ShowImageActivity.isFront) {
								ShowImageActivity.handler.sendMessage(msg);
							} else {
								PlayerActivity.danmuHandler.sendMessage(msg);
							}
							SystemClock.sleep(4000);
						}
					}).start();
				}
			} else if (TYPEPAYERWEIMA.equals(type)) {
				// This branch starts its own dialog and leaves mIntent null, so the history block
				// below is skipped.
				Intent i = new Intent(context, PayQrCodeDialog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				String payType = message.getStringAttribute("payType");
				String qrCode = message.getStringAttribute("qrcode");
				bundle.putString("pay_qr_key", qrCode);
				bundle.putString("pay_type", payType);
				i.putExtras(bundle);
				context.startActivity(i);
			}

		} catch (EaseMobException e) {
			Log.d("CMDBroadcastReceiver", "xxx  exception = " + e.toString());
		}
		Log.d("CMDBroadcastReceiver", "xxx   bundle =" + intent.getExtras().toString() + "  message.getBody() = " + message.getBody());
		Log.d("CMDBroadcastReceiver", "xxx  url = " + url + "  type = " + type);
		// Only the video and image branches reach here.
		if (mIntent != null) {
			try {

				// If either attribute is missing, the catch below still lets the activity start
				// with a partly filled bean.
				phb.dearname = message.getStringAttribute("dearname");
				phb.headimg = message.getStringAttribute("headimg");

				if (TYPEVIDEO.equals(type)) {
					phb.videourl = url;
				} else if (TYPEIMAGE.equals(type)) {

					phb.filekey = url;
				} else if (TYPETEXT.equals(type)) {
					phb.filekey = url;
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}

			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putString("fromWhere", "fromHuanxin");
			// The history bean, not a string, is stored under the "url" key.
			bundle.putSerializable("url", phb);
			
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
		}

	}

}
