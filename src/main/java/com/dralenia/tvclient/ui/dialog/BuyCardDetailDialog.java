/*
 * Shows a card purchase summary: a count and two prices passed in as strings, each shown with a
 * unit suffix, plus a pay image whose click handler the caller supplies. The values are stored in
 * fields before initView runs, because initView writes them into the text views.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

public class BuyCardDetailDialog extends Dialog {
    private TextView tvCount, tvPrice, tvPrice1;
    private ImageView ivPay;
    private String count;
    private String price, price1;

    /**
     * The parameters are ordered price, count, price1, which differs from the field order.
     * Swapping arguments puts the values in the wrong views.
     */
    public BuyCardDetailDialog(Context context, String price, String count, String price1) {
        super(context, R.style.shakeDialogStyle);
        this.setContentView(R.layout.dialog_carddetail);
        this.count = count;
        this.price = price;
        this.price1 = price1;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        tvCount = (TextView) findViewById(R.id.dig_carddetail_tvCount);
        tvPrice = (TextView) findViewById(R.id.dig_carddetail_tvPric);
        tvPrice1 = (TextView) findViewById(R.id.dig_carddetail_tvPrice1);
        ivPay = (ImageView) findViewById(R.id.dig_carddetail_ivPay);

        // A null argument is shown as the text null followed by the suffix, because Java string
        // concatenation turns null into that text.
        tvCount.setText(count + "次");
        tvPrice.setText(price + "元");
        tvPrice1.setText(price1 + "元");

    }

    public void setOnclickListener(View.OnClickListener listener) {
        ivPay.setOnClickListener(listener);
    }

}
