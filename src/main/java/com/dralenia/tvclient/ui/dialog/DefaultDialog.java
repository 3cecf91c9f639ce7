/*
 * A dialog with a title and left and right text actions whose click listeners the caller attaches.
 * It can be cancelled with back or by tapping outside. Each label setter replaces any string that
 * StringUtil.isEmpty reports as empty with "" before showing it.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.utils.StringUtil;

public class DefaultDialog extends Dialog {

    private Context context;
    private TextView tvLeft, tvRight, tvTitle;

    public DefaultDialog(Context context) {
        super(context, R.style.shakeDialogStyle);
        setContentView(R.layout.dialog_default);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {

        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvTitle = (TextView) findViewById(R.id.digdefault_tvTitle);

    }

    /**
     * Calls with a String argument resolve to this overload, which writes into the layout's
     * tvTitle rather than the window title used by Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        tvTitle.setText(StringUtil.isEmpty(title)?"":title);
    }

    public void setLeftTitle(String leftTitle) {
        tvLeft.setText(StringUtil.isEmpty(leftTitle)?"":leftTitle);
    }

    public void setRightTitle(String rightTitle) {
        tvRight.setText(StringUtil.isEmpty(rightTitle)?"":rightTitle);
    }

    public void setLeftClickListener(View.OnClickListener i) {
        tvLeft.setOnClickListener(i);
    }

    public void setRightClickListener(View.OnClickListener i) {
        tvRight.setOnClickListener(i);
    }

}
