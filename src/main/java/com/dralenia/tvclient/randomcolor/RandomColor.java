/*
 * Builds arrays of random colours through HSV. The hue can be anything, the saturation runs from
 * 0.5 up to 1 and the value from 0.7 up to 1.
 */
package com.dralenia.tvclient.randomcolor;

import android.graphics.Color;

import java.util.Random;

/**
 * 随机颜色：色相随机，饱和度和亮度取较鲜艳的一段
 */
public class RandomColor {
	private final Random random = new Random();

	/** count 个随机颜色 */
	public int[] randomColor(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			colors[i] = Color.HSVToColor(new float[] { random.nextInt(360), 0.5f + random.nextFloat() / 2, 0.7f + random.nextFloat() * 0.3f });
		}
		return colors;
	}
}
