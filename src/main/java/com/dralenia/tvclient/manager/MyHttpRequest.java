/*
 * Wraps the SDK's HttpUtils so POST and GET calls report through ManagerCallBack. A reply counts
 * as success only when its body is JSON whose boolean success field is true. In that case the raw
 * body string goes to onSuccess for the caller to parse. Otherwise the server's msg field, or a
 * fixed error text, goes to onFailure.
 */
package com.dralenia.tvclient.manager;

import android.util.Log;

import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.LogUtil;
import com.dralenia.tvsdk.utils.StringUtil;

import org.json.JSONObject;

public class MyHttpRequest {
	private static final String tag = MyHttpRequest.class.getSimpleName();

	public static void sendPost(RequestParams params, String url, final ManagerCallBack<String> callback) {
		LogUtil.d(tag,url);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
		
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
				String result = arg0.result;
				if(result!=null){
					LogUtil.d(tag, result);
				// Both success and msg must be present. A non-JSON body or a missing key throws
				// and lands in the catch below, which reports a generic failure.
				JSONObject jSONObject = new JSONObject(arg0.result);
				Boolean success = jSONObject.getBoolean("success");
				String msg =  jSONObject.getString("msg");
				if (callback != null) {
					if(success){
						callback.onSuccess(arg0.result);	
					}else{
						callback.onFailure(msg);
					}
				}
				}else{
					callback.onFailure("数据获取失败");
				}
				} catch (Exception e) {
					Log.d("MyHttpRequest", "异常"+e.toString());
					callback.onFailure("数据获取失败");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(tag, "aaa"+arg0.getMessage());
				// Timeouts are recognised by comparing the exception message with the exact
				// class-name text. A message with any other wording falls to the generic branch.
				if(arg0.getMessage().equals("java.net.SocketTimeoutException")){
					callback.onFailure("请求超时");
				}else{
					callback.onFailure("获取数据失败");
				}

				if (StringUtil.isEmpty(arg1)) {
					callback.onFailure("获取数据失败");
				}
			}
			
		});
	}
	public static void sendGet(RequestParams params, String url, final ManagerCallBack<String> callback) {
		LogUtil.d(tag,url);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {			
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
				String result = arg0.result;
				if(result!=null){
					LogUtil.d(tag, result);
				JSONObject jSONObject = new JSONObject(arg0.result);
				Boolean success = jSONObject.getBoolean("success");
				String msg =  jSONObject.getString("msg");
				if (callback != null) {
					if(success){
						callback.onSuccess(arg0.result);	
					}else{
						callback.onFailure(msg);
					}
				}
				}else{
					callback.onFailure("数据获取失败");
				}
				} catch (Exception e) {
					Log.d("MyHttpRequest", "异常"+e.toString());
					callback.onFailure("数据获取失败");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				// GET failures pass the library's own error string through unchanged.
				callback.onFailure(arg1);

			}
			
		});
	}

}
