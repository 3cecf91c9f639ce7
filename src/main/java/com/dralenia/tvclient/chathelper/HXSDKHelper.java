/*
 * Thin wrapper over the chat SDK: onInit hands the context to the SDK and is called from
 * TvClientApplication.onCreate, while isLogined and logout delegate to the SDK's session state.
 */
package com.dralenia.tvclient.chathelper;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信的初始化、登录状态和退出
 */
public abstract class HXSDKHelper {

	public static HXSDKHelper getInstance() {
		return DemoHXSDKHelper.getInstance();
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
	}

	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
