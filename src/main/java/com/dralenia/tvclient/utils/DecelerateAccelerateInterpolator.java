/*
 * Maps 0..1 onto 0..1 along a tangent curve: fastest at both ends, slowest midway.
 */
package com.dralenia.tvclient.utils;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.tan((input * 2.0f - 1.0f) / 4 * Math.PI) / 2)+0.5f;
	}
}
