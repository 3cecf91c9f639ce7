/*
 * Keeps the emoji table as three index-aligned arrays and decodes the [e]hex[/e] text that
 * ParseEmojiMsgUtil.convertToMsg produces. indexOf lets ParseEmojiMsgUtil map a code point back to
 * its table slot.
 */
package com.dralenia.tvclient.face;

import android.content.Context;

import com.dralenia.tvclient.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情表，以及把消息里编码的表情 [e]1f604[/e] 还原成 unicode 字符
 */
public class EmojiParser {
	/** 表情的 unicode 码点、输入框里显示的名字、图片，下标一一对应 */
	static final int[] CODES = { 0x1F604, 0x1F60A, 0x1F602, 0x1F60D, 0x1F622, 0x1F621, 0x1F44D, 0x2764 };
	static final String[] NAMES = { "[大笑]", "[微笑]", "[笑哭]", "[色]", "[流泪]", "[发怒]", "[赞]", "[爱心]" };
	static final int[] IMAGES = { R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4,
			R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8 };
	/**
	 * Accepts one to six hex digits, so values above 0x10FFFF can match; isValidCodePoint below
	 * drops those to "".
	 */
	private static final Pattern CODED = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");
	private static EmojiParser instance;

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context ctx) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/** 消息原文 → 表情为 unicode 字符的文字；null 当作空串 */
	public String parseEmoji(String msg) {
		if (msg == null) {
			return "";
		}
		Matcher m = CODED.matcher(msg);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// For "[e]1f60a[/e]" the group is "1f60a", which parses to 0x1F60A; toChars then
			// yields a two-char surrogate pair.
			int code = Integer.parseInt(m.group(1), 16);
			m.appendReplacement(sb, Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : "");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 表情在表里的下标，不是表情返回 -1 */
	static int indexOf(int code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == code) {
				return i;
			}
		}
		return -1;
	}
}
