/*
 * Stand-in for the WeChat SDK's factory (not served; WeChat and its pay service are not rebuilt).
 * The API it makes records each request it is sent. A pay request is answered unpaid (sendReq
 * returns false) unless a test has called setPaysAnswered(true). A share request is taken as sent:
 * WeChat's answer (ERR_OK) comes back, as WeChat returns it, by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer in the intent, for handleIntent to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final String RESP_TYPE = "wx_resp_type";
	private static final String RESP_CODE = "wx_resp_errcode";
	private static final String RESP_TRANSACTION = "wx_resp_transaction";
	private static final List<BaseReq> sent = new ArrayList<BaseReq>();
	private static boolean paysAnswered;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId);
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(final BaseReq req) {
				synchronized (sent) {
					sent.add(req);
				}
				if (req.getType() == SendMessageToWX.Req.TYPE && req.checkArgs()) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String pkg = context.getPackageName();
							context.getApplicationContext().startActivity(new Intent()
									.setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra(RESP_TYPE, req.getType())
									.putExtra(RESP_CODE, BaseResp.ErrCode.ERR_OK)
									.putExtra(RESP_TRANSACTION, req.transaction));
						}
					});
					return true;
				}
				return req.checkArgs() && paysAnswered;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(RESP_TYPE, 0) != SendMessageToWX.Req.TYPE) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(RESP_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(RESP_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The requests sent so far, oldest first. */
	public static List<BaseReq> sentRequests() {
		synchronized (sent) {
			return new ArrayList<BaseReq>(sent);
		}
	}

	/** For tests only: whether pay requests are answered as paid. */
	public static void setPaysAnswered(boolean paid) {
		paysAnswered = paid;
	}
}
