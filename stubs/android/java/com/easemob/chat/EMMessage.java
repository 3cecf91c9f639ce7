package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IM SDK's message: one body, string attributes, sender and receipt (a user, or a
 * group id for a group chat). It travels through the IM server as JSON, and as a Parcelable in the
 * CMD broadcast.
 */
public class EMMessage implements Parcelable {
	/**
	 * There are only three kinds here, while the real SDK's Type also has IMAGE, VIDEO, LOCATION
	 * and FILE.
	 */
	public enum Type {
		TXT, VOICE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;
	private String msgId;
	private String from;
	private String to;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private long msgTime;
	private MessageBody body;
	/**
	 * Attributes hold strings only, while the real SDK's message also takes int and boolean
	 * attributes, with getters of their own.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.msgId = UUID.randomUUID().toString();
		m.from = EMChatManager.getInstance().getCurrentUser();
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String v = attributes.get(name);
		if (v == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return v;
	}

	public String getStringAttribute(String name, String defaultValue) {
		String v = attributes.get(name);
		return v == null ? defaultValue : v;
	}

	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("id", msgId);
		o.put("from", from);
		o.put("to", to);
		o.put("type", type.name());
		o.put("chatType", chatType.name());
		o.put("time", msgTime);
		o.put("body", body == null ? null : body.toJson());
		o.put("attrs", attributes);
		return o;
	}

	static EMMessage fromJson(JSONObject o) {
		EMMessage m = new EMMessage();
		m.msgId = o.getString("id");
		m.from = o.getString("from");
		m.to = o.getString("to");
		m.type = Type.valueOf(o.getString("type"));
		m.chatType = ChatType.valueOf(o.getString("chatType"));
		m.msgTime = o.getLongValue("time");
		JSONObject b = o.getJSONObject("body");
		if (b != null) {
			if (m.type == Type.TXT) {
				m.body = new TextMessageBody(b.getString("message"));
			} else if (m.type == Type.CMD) {
				m.body = new CmdMessageBody(b.getString("action"));
			} else {
				VoiceMessageBody v = new VoiceMessageBody(b.getString("remoteUrl"), b.getIntValue("length"));
				v.localUrl = b.getString("localUrl");
				m.body = v;
			}
		}
		JSONObject attrs = o.getJSONObject("attrs");
		if (attrs != null) {
			for (String k : attrs.keySet()) {
				m.attributes.put(k, attrs.getString(k));
			}
		}
		return m;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toJSONString());
		dest.writeString(status.name());
		dest.writeString(direct.name());
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = fromJson(JSON.parseObject(in.readString()));
			m.status = Status.valueOf(in.readString());
			m.direct = Direct.valueOf(in.readString());
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};

	@Override
	public String toString() {
		return "EMMessage " + msgId + " " + type + " " + from + "->" + to + " " + attributes;
	}
}
