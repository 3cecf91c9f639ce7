/* Stand-in for the WeChat SDK's request base class (not served): what the app's pay request needs. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public boolean checkArgs() {
		return true;
	}
}
