/*
 * Forwards a received voice message to a device. It builds a new outgoing voice message that
 * reuses the original's voice body and groupid attribute. It stamps the message with the current
 * account's display name, avatar and phone. It then sends it through the chat SDK and only logs
 * the outcome.
 */
package com.dralenia.tvclient.manager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvsdk.utils.LogUtil;
import com.dralenia.tvsdk.utils.StringUtil;

public class MessageManager {
	public MessageManager(){

	}
	
	public static void sendVoiceToDevice(DeviceLong deviceL, EMMessage msgtemp){
		Account account = TvClientApplication.mInstance.getmAccount();
		//音频
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.setReceipt(deviceL.getTag());
		VoiceMessageBody body=(VoiceMessageBody) msgtemp.getBody();
		message.addBody(body);
		message.setAttribute("type", "6");
		// The display name falls back to the phone number when the account has none, and the
		// avatar falls back to an empty string, so receivers always get both attributes.
		message.setAttribute("dearname", (StringUtil.isEmpty(account.getDearname())? account.getPhone():account.getDearname()));
		message.setAttribute("headimg", (StringUtil.isEmpty(account.getHeadimg())? "":account.getHeadimg()));
		message.setAttribute("phone", account.getPhone());
		message.setAttribute("videourl", "");
		message.setAttribute("filekey", "");
		// If reading groupid from the source message throws, the error is only printed and the
		// message is still sent without that attribute.
		try {
			message.setAttribute("groupid", msgtemp.getStringAttribute("groupid"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// Sending is asynchronous and no caller learns the result; only the log records success or
		// failure.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				LogUtil.d("ChatActivity","发送成功");
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.d("ChatActivity","发送失败" +message);
			}
		});
	}
}
