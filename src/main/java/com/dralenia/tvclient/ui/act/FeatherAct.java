/*
 * Runs the Aviary image editor with its image view fixed to fit-to-screen, with zoom and
 * double-tap turned off, and resizes both the main content area and the image view to a full-width
 * box with 16:9 proportions, centred in its parent.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.aviary.android.feather.sdk.widget.AviaryImageViewUndoRedo;
import com.dralenia.tvclient.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/* aviary图片编辑组件 */
public class FeatherAct extends FeatherActivity{
	
    private DragLayer dragLayer;
    private AviaryImageViewUndoRedo mMyImageRestore;
    protected RelativeLayout mMainController;
    private int screenWidth = 0;
    private int cropHeight = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        dragLayer = (DragLayer) findViewById(R.id.dragLayer);
        mMyImageRestore = (AviaryImageViewUndoRedo) findViewById(R.id.image);
        mMyImageRestore.setDoubleTapEnabled(false);
        mMyImageRestore.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mMyImageRestore.setScaleEnabled(false);
       
        //在主界面动态添加，设置裁剪框的宽和高
  		DisplayMetrics dm = new DisplayMetrics();
  		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
  		screenWidth = dm.widthPixels;
  		// Dividing first truncates: a 1080 px width gives 1080 / 16 = 67, then 67 × 9 = 603 px,
  		// slightly under the exact 607.5.
  		cropHeight = (screenWidth / 16) * 9;
  		mMainController = (RelativeLayout) findViewById(R.id.main_content);
  		RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(screenWidth, cropHeight);
  		wp.addRule(RelativeLayout.CENTER_IN_PARENT);
  		// Replaces the container's layout params, so any size it had in the layout is overridden
  		// by the computed box.
  		mMainController.setLayoutParams(wp);
  		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
  				screenWidth, cropHeight);
  		mMyImageRestore.setLayoutParams(layoutParams);
	}
	

}
