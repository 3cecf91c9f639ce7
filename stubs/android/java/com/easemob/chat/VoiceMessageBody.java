package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * Stand-in for the IM SDK's voice body: a local sound file, uploaded to the IM server when sent
 * (remote URL) and downloaded to a local file where it arrives.
 */
public class VoiceMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	private final int length;

	/** A recording to send, and its length in seconds. */
	public VoiceMessageBody(File voiceFile, int length) {
		this.localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	VoiceMessageBody(String remoteUrl, int length) {
		this.remoteUrl = remoteUrl;
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public int getLength() {
		return length;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("localUrl", localUrl);
		o.put("remoteUrl", remoteUrl);
		o.put("length", length);
		return o;
	}

	@Override
	public String toString() {
		return "voice:" + remoteUrl + "," + length;
	}
}
