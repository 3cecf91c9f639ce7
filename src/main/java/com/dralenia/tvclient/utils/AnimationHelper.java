/*
 * Builds the constant-speed sideways move for scrolling comments, with its length in time scaled
 * to the distance travelled.
 */
package com.dralenia.tvclient.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 弹幕动画
 */
public class AnimationHelper {

	/** 弹幕从 fromX 匀速横移到 toX，走完整个屏幕宽度约 8 秒 */
	public static Animation createTranslateAnim(Context context, int fromX, int toX) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The duration grows with distance: on a 1920 px screen a 1920 px move takes 8000 ms and a
		// 960 px move takes 4000 ms. Both maxes keep the duration above zero and avoid a division
		// by zero.
		anim.setDuration(Math.max(1, Math.abs(fromX - toX)) * 8000L / Math.max(1, width));
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}
}
