package com.dralenia.tvclient.face;

import android.content.Context;

/**
 * 表情解析（只有电视端弹幕用到的成员；完整的表情功能由聊天部分补全）
 */
public class EmojiParser {
	private static EmojiParser instance;

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/** 消息里的表情按原样留给 ParseEmojiMsgUtil 显示 */
	public String parseEmoji(String text) {
		return text == null ? "" : text;
	}
}
