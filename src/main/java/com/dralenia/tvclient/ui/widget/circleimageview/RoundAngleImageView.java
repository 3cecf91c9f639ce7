/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view, with a corner
 * radius of 8 density-independent pixels.
 */
package com.dralenia.tvclient.ui.widget.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a density of 2.0 gives a 16-pixel radius. The radius is recomputed on each
		// draw.
		float radius = 8 * getResources().getDisplayMetrics().density;
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Saving first lets restore drop the clip once the image is drawn.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
