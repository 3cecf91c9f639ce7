package com.easemob;

/**
 * Stand-in for the IM SDK's event listener: registered with EMChatManager, called for each message
 * that arrives.
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
