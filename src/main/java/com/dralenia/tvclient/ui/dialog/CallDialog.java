/*
 * Offers to dial a phone number that is stored at construction. Two separate calls wire up the
 * dialog: setOnCallListener shows the number and arms the call button, and setCallCancelListener
 * arms the close icon. Both buttons route to this dialog's own onClick, which tells them apart by
 * view id. Until a setter has been called, its button does nothing and the number text stays as
 * the layout sets it.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/**
 * 引擎服务
 */
public class CallDialog extends Dialog implements View.OnClickListener {
    private TextView tv_engine_number, tv_engine_call;
    private ImageView engine_call_close;
    private String number;

    public CallDialog(Context context, String number) {
        super(context, R.style.shakeDialogStyle);
        setContentView(R.layout.dialog_call);// 加载布局
        getWindow().getAttributes().gravity = Gravity.CENTER;// 居中显示
        this.number = number;
        tv_engine_number = (TextView) findViewById(R.id.tv_engine_number);
        tv_engine_call = (TextView) findViewById(R.id.tv_engine_call);
        engine_call_close = (ImageView) findViewById(R.id.engine_call_close);
    }

    public void setCallCancelListener() {
        engine_call_close.setOnClickListener(this);
    }

    public void setOnCallListener() {
        tv_engine_number.setText(this.number);
        tv_engine_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id fall to default and are ignored.
        switch (v.getId()) {
            case R.id.engine_call_close:
                cancel();
                break;
            // Builds a CALL intent with a tel: URI, so a number of 12345 becomes tel:12345. It
            // starts the intent from the dialog's context and then closes the dialog.
            case R.id.tv_engine_call:// 拨号
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + number));
                getContext().startActivity(intent);
                cancel();
                break;
            default:
                break;
        }
    }
}
