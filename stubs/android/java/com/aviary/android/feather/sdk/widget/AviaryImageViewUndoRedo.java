/* Stand-in for the Aviary photo editor SDK's picture view (not served): the served zoomable image view. */
package com.aviary.android.feather.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class AviaryImageViewUndoRedo extends ImageViewTouch {
	public AviaryImageViewUndoRedo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
