package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the IM SDK's message body: what a message carries, sent as JSON.
 */
public abstract class MessageBody {
	abstract JSONObject toJson();
}
