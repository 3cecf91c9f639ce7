/*
 * Shows toasts through the application context held in TvClientApplication.ctx and reuses static
 * Toast objects, so a new message replaces the previous one instead of queueing behind it. The
 * two-argument show reuses one plain text toast; the three-argument show reuses a second, centred
 * toast but inflates a fresh icon-and-text view on each call. cancel affects only the plain toast.
 */
package com.dralenia.tvclient.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;

public class CustomToast {
	private static Toast mToast,mToast2;
	public static void cancel(){
		if(mToast!=null){
			mToast.cancel();
		}
	}
	public static void show(CharSequence text,int duration){
		if(mToast == null){
			mToast = Toast.makeText(TvClientApplication.ctx, text, duration);
		}else{
			mToast.setDuration(duration);
			mToast.setText(text);
		}
		mToast.show();
	}
	
	public static void show(int resId,CharSequence text,int duration){
		if(mToast2 == null){
			mToast2 = new Toast(TvClientApplication.ctx);
		}
		mToast2.setDuration(duration);
		mToast2.setGravity(Gravity.CENTER, 0, 0);
		View convertView = LayoutInflater.from(TvClientApplication.ctx).inflate(R.layout.custom_toast, null);
		ImageView toast_img = (ImageView) convertView.findViewById(R.id.toast_img);
		TextView toast_text = (TextView) convertView.findViewById(R.id.toast_text);
		// A resId of 0 leaves the image set by the layout.
		if(resId!=0){
			toast_img.setImageResource(resId);
		}
		toast_text.setText(text);
		mToast2.setView(convertView);
		mToast2.show();
	}
}
