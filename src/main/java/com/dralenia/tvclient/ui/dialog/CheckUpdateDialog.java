/*
 * A tip dialog with a title, two buttons and a close icon, shown centered and not dismissed by
 * taps outside it. After construction, the caller calls setListeners to route each of the three
 * clicks to an onCallBackListener. The listener receives the dialog, and no click handler here
 * dismisses it. setBtnText hides any button whose label is null or empty, and setHideTittle
 * controls whether the title shows.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

public class CheckUpdateDialog extends Dialog {

    private Button tip_left, tip_right;
    private TextView tip_title;
    private ImageView close_img;

    /**
     * Each callback receives the dialog whose view was clicked, and the dialog stays open unless
     * the implementation dismisses it.
     */
    public static interface onCallBackListener {
        public void leftBtn(CheckUpdateDialog dialog);

        public void rightBtn(CheckUpdateDialog dialog);

        public void closeBtn(CheckUpdateDialog dialog);
    }

    /**
     * Only applies the theme. No layout is set and initViews is not run, so the view fields stay
     * null, and setListeners or the text setters must not be used after this constructor.
     */
    public CheckUpdateDialog(Context context, int theme) {
        super(context, theme);

    }

    public CheckUpdateDialog(Context context) {
        super(context, R.style.shakeDialogStyle);
        setContentView(R.layout.tip_dialog_view2);
        // 设置显示的位置，可以设置左、中、右，传递不同的标记位即可
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.setCanceledOnTouchOutside(false);
        this.initViews();
    }

    private final void initViews() {
        this.close_img = (ImageView) this.findViewById(R.id.close_img);
        this.tip_left = (Button) findViewById(R.id.left_btn);
        this.tip_right = (Button) findViewById(R.id.right_btn);
        this.tip_title = (TextView) findViewById(R.id.tip_title);
    }

    /**
     * All three click handlers capture the same listener, and calling this again replaces all
     * three.
     */
    public final void setListeners(final onCallBackListener mCallBackListener) {
        tip_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.leftBtn(CheckUpdateDialog.this);
            }
        });

        tip_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.rightBtn(CheckUpdateDialog.this);
            }
        });

        close_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.closeBtn(CheckUpdateDialog.this);
            }
        });
    }

    public void setTittle(String mTitle) {
        this.tip_title.setText(mTitle);
    }

    /**
     * Visibility is decided first, then both labels are set. For example, setBtnText("OK", "")
     * shows only the left button, labeled OK, and hides the right one with empty text.
     */
    public void setBtnText(String confirm, String cancel) {
        if (confirm == null || "".equals(confirm)) {
            this.tip_left.setVisibility(View.GONE);
        } else {
            this.tip_left.setVisibility(View.VISIBLE);
        }

        if (cancel == null || "".equals(cancel)) {
            this.tip_right.setVisibility(View.GONE);
        } else {
            this.tip_right.setVisibility(View.VISIBLE);
        }
        this.tip_left.setText(confirm);
        this.tip_right.setText(cancel);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setHideTittle(int visibility) {
        tip_title.setVisibility(visibility);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
