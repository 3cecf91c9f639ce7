package com.dralenia.tvclient.face;

import android.content.Context;
import android.text.SpannableString;

/**
 * 表情消息显示（只有电视端弹幕用到的成员；完整的表情功能由聊天部分补全）
 */
public class ParseEmojiMsgUtil {

	public static SpannableString getExpressionString(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
