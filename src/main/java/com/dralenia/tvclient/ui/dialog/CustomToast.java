/*
 * Shows toasts using the app-wide AppContext.mMainContext and keeps one static Toast for each
 * kind. The text variant creates its Toast once and afterwards only updates the duration and text.
 * The image variant reuses its Toast but inflates a fresh view on every call and centers it.
 * cancel affects only the text toast.
 */
package com.dralenia.tvclient.ui.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.app.AppContext;

public class CustomToast {
    private static Toast mToast;
    private static Toast mToast2;

    /**
     * 消息提示
     * @param msg
     * @param duration
     */
    public static void show(CharSequence msg, int duration) {
        // Created lazily on the first call, and later calls reuse the same instance.
        if (mToast == null) {
            mToast = Toast.makeText(AppContext.mMainContext, msg, duration);
        } else {
            mToast.setDuration(duration);
            mToast.setText(msg);
        }
        mToast.show();
    }

    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void show(int imgId, CharSequence msg, int duration) {
        if (mToast2 == null) {
            mToast2 = new Toast(AppContext.mMainContext);
        }
        // Duration and gravity are set again on every call, because the Toast instance is shared
        // between calls.
        mToast2.setDuration(duration);
        mToast2.setGravity(Gravity.CENTER, 0, 0);
        View convertView = LayoutInflater.from(AppContext.mMainContext).inflate(R.layout.custom_toast, null);
        ImageView toast_img = (ImageView) convertView.findViewById(R.id.toast_img);
        TextView toast_text = (TextView) convertView.findViewById(R.id.toast_text);
        // An imgId of 0 keeps whatever image the layout declares.
        if (imgId != 0) {
            toast_img.setImageResource(imgId);
        }
        toast_text.setText(msg);
        mToast2.setView(convertView);
        mToast2.show();
    }

}
