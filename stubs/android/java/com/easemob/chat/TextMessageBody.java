package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the IM SDK's text body.
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("message", message);
		return o;
	}

	@Override
	public String toString() {
		return "txt:" + message;
	}
}
