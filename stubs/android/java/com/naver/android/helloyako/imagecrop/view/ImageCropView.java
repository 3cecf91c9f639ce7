/* Replacement for com.naver.android.helloyako.imagecrop.view.ImageCropView (not served): a zoomable picture under a fixed crop frame of a given aspect ratio; only the members the app calls. */
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The picture can be moved and zoomed (the served imagezoom view); the frame is the largest
 * rectangle of the aspect ratio centred in the view, and the crop is the part of the picture under it.
 */
public class ImageCropView extends ImageViewTouch {
	private Bitmap bitmap;
	private int ratioWidth = 1, ratioHeight = 1;
	private final Paint shade = new Paint();

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
	}

	/** Loads the picture from a file path or a file:// URI. */
	public void setImageFilePath(String path) {
		bitmap = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path);
		setImageBitmap(bitmap);
	}

	public void setAspectRatio(int width, int height) {
		ratioWidth = width;
		ratioHeight = height;
		invalidate();
	}

	/** The picture shown, or null when none could be loaded. */
	public Bitmap getViewBitmap() {
		return bitmap;
	}

	/** Whether a pinch is under way. */
	public boolean isChangingScale() {
		return mScaleDetector != null && mScaleDetector.isInProgress();
	}

	/** The part of the picture under the frame, as a new bitmap; null without a picture. */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		RectF area = frame();
		Matrix inverse = new Matrix();
		getImageViewMatrix().invert(inverse);
		inverse.mapRect(area);
		Rect r = new Rect();
		area.round(r);
		if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}

	private RectF frame() {
		float w = getWidth(), h = getHeight();
		if (w * ratioHeight > h * ratioWidth) {
			w = h * ratioWidth / ratioHeight;
		} else {
			h = w * ratioHeight / ratioWidth;
		}
		float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	/** The zoom view places the picture by the bounds it is given: give them in its own coordinates. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, 0, 0, right - left, bottom - top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path outside = new Path();
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		outside.addRect(frame(), Path.Direction.CW);
		canvas.drawPath(outside, shade);
	}
}
