/*
 * Shows a payment QR code. It reads the code content and payment type from the launching intent's
 * extras, picks the icon and prompt that match the type, and renders the content as an 800x800
 * bitmap into the image view.
 */
package com.dralenia.tvclient.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.utils.CreateQRImageUtils;

public class PayQrCodeDialog extends Activity{

	/**
	 * These are extras keys. Callers store both values as strings, with PAY_TYPE holding ALIPAY or
	 * WECHATPAY.
	 */
	public static final String PAY_QRCODE_KEY="pay_qr_key";
	public static final String PAY_TYPE="pay_type";
	public static final String ALIPAY="0";
	public static final String WECHATPAY="1";
	ImageView erweima,payTypeImage;
	TextView payText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_qrcode_layout);
		erweima=(ImageView)findViewById(R.id.pay_erweima);
		payTypeImage=(ImageView)findViewById(R.id.pay_type);
		payText=(TextView)findViewById(R.id.pay_type_text);
		// The intent must carry extras, because getExtras returns null when there are none.
		Bundle bundle=getIntent().getExtras();
		String qrCodeKey=bundle.getString(PAY_QRCODE_KEY);
		String payType=bundle.getString(PAY_TYPE);
		// Any type other than ALIPAY, including a missing one, takes the WECHATPAY icon and
		// prompt.
		if(ALIPAY.equals(payType)){
			payTypeImage.setImageResource(R.drawable.ui02_alipay);
			payText.setText("请使用支付宝扫码完成支付");
		}else{
			payTypeImage.setImageResource(R.drawable.ui02_wechat);
			payText.setText("请使用微信扫码完成支付");
		}
		Bitmap bitmap=CreateQRImageUtils.createQRImage(qrCodeKey, 800, 800);
		erweima.setImageBitmap(bitmap);
	}
	
	
	
}
