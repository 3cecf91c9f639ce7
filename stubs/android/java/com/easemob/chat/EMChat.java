package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the IM SDK's entry point: the application hands it its context once, at start.
 */
public class EMChat {
	private static final EMChat instance = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/** Starts the IM client afresh; a session saved by the last login is resumed. */
	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
