/*
 * Asks for an on-site service address in three EditText fields beneath a long HTML notice. The
 * dialog uses the contextmenu style and is centered. Back cancels it, but a tap outside does not.
 * Both text actions are handled by this class's onClick: the left one dismisses, and the right one
 * reads the three fields and then dismisses.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.tvclient.R;

public class DialogAddress extends Dialog implements View.OnClickListener {
    public Context context;
    private TextView tvLeft, tvRight,tvTitle;
    private EditText edtAddress,edtArea,edtXian;

    /**
     * initView must run before initLitener, because the listeners attach to the views that
     * initView looks up.
     */
    public DialogAddress(Context context) {
        super(context, R.style.contextmenu);
        this.setContentView(R.layout.dialog_address);
        this.context = context;
        setCancelable(true);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        this.setCanceledOnTouchOutside(false);
        initView();
        initLitener();
    }

    private void initView() {
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtArea = (EditText) findViewById(R.id.edtQu);
        edtXian = (EditText) findViewById(R.id.edtXian);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Html.fromHtml parses the notice as HTML, so it is shown as styled text rather than raw
        // markup.
        tvTitle.setText(Html.fromHtml("尊敬的用户你好：</br>极客快服很高兴为您服务，快服工程师专注以互联网电视为核心的客厅娱乐优化服务，工程师上门服务收取上门服务费30元，如果需要请谨慎填写上门地址"));
    }

    public void initLitener() {
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id, and ids other than tvLeft and tvRight are ignored.
        switch (v.getId()) {
            case R.id.tvLeft:
                dismiss();
                break;
            case R.id.tvRight:
                String edAddress = edtAddress.getText().toString();
                String edAddressXian = edtXian.getText().toString();
                String edAddressArea = edtArea.getText().toString();
                dismiss();
                break;
            default:
                break;
        }

    }

}
