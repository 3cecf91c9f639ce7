/*
 * One bullet-comment item that can be text or voice: text items set content and color through
 * setters, while voice items carry the chat SDK's voice body and message status in public fields.
 */
package com.dralenia.tvclient.bean;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * 弹幕：文字弹幕有内容和颜色，语音弹幕带语音消息体；都带发送人和所属的群
 */
public class TanmuBean {
	public String dearname;
	public String headimg;
	public String groupId;
	public String fileKey;
	public VoiceMessageBody voiceMessageBody;
	public EMMessage.Status status;
	private String content;
	private int color;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
