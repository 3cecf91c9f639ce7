/* Stand-in for the Aviary photo editor SDK's root layout (not served). */
package com.aviary.android.feather.sdk.internal.services.drag;

import android.content.Context;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {
	public DragLayer(Context context) {
		super(context);
	}
}
