/* Stand-in for the WeChat SDK's share request and its answer (not served): what the app's share and invite fill in. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int TYPE = 2;

		public WXMediaMessage message;
		/** 0 a chat, 1 the timeline. */
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public boolean checkArgs() {
			return message != null && message.mediaObject != null;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return Req.TYPE;
		}
	}
}
