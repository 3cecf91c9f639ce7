/*
 * Converts between three forms of an emoji: an ImageSpan over its [name] in the input box, the
 * [e]hex[/e] text sent in a message, and a plain code point displayed as an image. imageSpan
 * serves both directions and stores the hex code point as the span source.
 */
package com.dralenia.tvclient.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 输入框里的表情（带图片的 [名字]）和消息文字之间的转换
 */
public class ParseEmojiMsgUtil {

	/** 输入框内容 → 发送的文字：每个表情换成 [e]码点[/e] */
	public static String convertToMsg(CharSequence text, Context ctx) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ImageSpan[] spans = sb.getSpans(0, sb.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			// Positions are read for each span after earlier replacements, because the builder
			// shifts the remaining spans as the text changes. For example, a span over "[微笑]" at
			// 2–6 in "hi[微笑]" gives "hi[e]1f60a[/e]".
			int start = sb.getSpanStart(span);
			int end = sb.getSpanEnd(span);
			sb.removeSpan(span);
			sb.replace(start, end, "[e]" + span.getSource() + "[/e]");
		}
		return sb.toString();
	}

	/** unicode 表情字符显示成表情图片 */
	public static SpannableString getExpressionString(Context ctx, String str) {
		SpannableString ss = new SpannableString(str == null ? "" : str);
		for (int i = 0; i < ss.length();) {
			// Steps by code point, so a surrogate pair is matched as one emoji and covered as two
			// chars.
			int code = Character.codePointAt(ss, i);
			int len = Character.charCount(code);
			int index = EmojiParser.indexOf(code);
			if (index >= 0) {
				ss.setSpan(imageSpan(ctx, index), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += len;
		}
		return ss;
	}

	/** 表情表第 index 个的图片 span，source 是它的码点（十六进制） */
	static ImageSpan imageSpan(Context ctx, int index) {
		Drawable d = ctx.getResources().getDrawable(EmojiParser.IMAGES[index]);
		// Converts 20 dp to pixels, for example 40 px at density 2.0.
		int size = (int) (20 * ctx.getResources().getDisplayMetrics().density);
		d.setBounds(0, 0, size, size);
		return new ImageSpan(d, Integer.toHexString(EmojiParser.CODES[index]));
	}

	/** 选中的表情：[名字] 上盖一张图片 */
	static SpannableString faceString(Context ctx, int index) {
		SpannableString ss = new SpannableString(EmojiParser.NAMES[index]);
		ss.setSpan(imageSpan(ctx, index), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
