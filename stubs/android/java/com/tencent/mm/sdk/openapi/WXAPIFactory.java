/*
 * Stand-in for the WeChat SDK's factory (not served; WeChat and its pay service are not rebuilt).
 * The API it makes records each request it is sent; a pay request is answered unpaid (sendReq
 * returns false) unless a test has called setPaysAnswered(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final List<BaseReq> sent = new ArrayList<BaseReq>();
	private static boolean paysAnswered;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (sent) {
					sent.add(req);
				}
				return req.checkArgs() && paysAnswered;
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
