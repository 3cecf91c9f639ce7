/*
 * Builds a WeChat pay request from a prepay id, signs its fields with MD5 and the merchant API
 * key, and sends it through the registered IWXAPI.
 */
package com.dralenia.tvclient.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 微信支付：用服务器下单得到的预支付单号调起微信
 */
public class WXUtils {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_WX_MCH_ID";
	/** 商户平台的 API 密钥，用来给调起支付的参数签名 */
	public static final String API_KEY = "YOUR_WX_API_KEY";

	private IWXAPI api;

	public WXUtils(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		// The app is registered with WeChat before any request is sent.
		api.registerApp(APP_ID);
	}

	public boolean genPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// A random UUID without dashes gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数名按字典序排列
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY);
		// Returns only whether WeChat accepted the request, not the payment result.
		return api.sendReq(req);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// %02X gives two uppercase hex digits for every byte, negative ones included.
				sb.append(String.format(Locale.US, "%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
