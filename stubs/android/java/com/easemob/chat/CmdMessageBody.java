package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the IM SDK's command body: an action name; the receiver gets it as a CMD broadcast,
 * not as a chat message.
 */
public class CmdMessageBody extends MessageBody {
	private final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("action", action);
		return o;
	}

	@Override
	public String toString() {
		return "cmd:" + action;
	}
}
