/*
 * Offers two WeChat share targets and a close icon for a page identified by filekey. The
 * constructor starts a request whose result fills wme with the share title and text; until it
 * arrives, share clicks only show a toast. A share click builds the page link from filekey, sends
 * a webpage message through the IWXAPI to scene 1 or 0, closes the dialog, and also finishes the
 * host Activity when isClose is true. The api constructor argument is not stored; initViews
 * creates the IWXAPI itself.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.WeixinMsgEntity;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvclient.utils.Util;
import com.dralenia.tvsdk.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends Dialog implements View.OnClickListener{
	
	private ImageView share_friends_img,share_weixin_img,close_img;//好友圈 朋友 取消分享
	private Activity mContext;
	/**
	 * Null until the request succeeds, and stays null when the request fails or the body has no
	 * readable obj field.
	 */
	WeixinMsgEntity wme;
	/**
	 * Appended as-is to the link, so it should be set before a share click; if it is never set,
	 * string concatenation writes "null".
	 */
	private String filekey;
	private IWXAPI api;
	/**
	 * Defaults to true, so closing or sharing finishes the host Activity unless
	 * setIscloseAct(false) was called.
	 */
	private boolean isClose = true;
	
	public ShareDialog(Activity mContext,IWXAPI api ) {
		super(mContext, R.style.contextmenu);
		this.mContext = mContext;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.share_dialog_layout);
		initViews();
		initListeners();
		requestData();
	}
	
	public void setFilekey(String filekey){
		this.filekey = filekey;
	}
	
	public void setIscloseAct(boolean isClose){
		this.isClose = isClose;
	}

	private void initViews() {
		share_friends_img = (ImageView) findViewById(R.id.share_friends_img);
		share_weixin_img = (ImageView) findViewById(R.id.share_weixin_img);
		close_img = (ImageView) findViewById(R.id.close_img);
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
	}

	public void initListeners() {
		share_friends_img.setOnClickListener(this);
		share_weixin_img.setOnClickListener(this);
		close_img.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}
	
	public void requestData() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "1081");
		MyHttpRequest.sendPost(params, "http://tvclient.example:8080/zhiKey/appController.do?enterVipService",
				new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						try {
							// The outer body is read with org.json and the obj field with
							// fastjson; a JSONException is printed and leaves wme null.
							JSONObject jObj = new JSONObject(returnContent);
						wme=JSON.parseObject(jObj.getString("obj"),WeixinMsgEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Tool.showToast(mContext, msg);
					}
				});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}


	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Built before the switch for every click, e.g. filekey "abc" ends the query with
		// filekey=abc.
		String url = "http://tvclient.example:8080/zhiKey/context/zhikey.html?";
		url += "filekey="+filekey;
		// Until the share text has come (or when its request failed) the share buttons only say so.
		if (wme == null && id != R.id.close_img) {
			Tool.showToast(mContext, "获取数据失败");
			return;
		}
		switch(id){
			case R.id.close_img:
				dismiss();
				if(isClose){
					mContext.finish();
				}				
				break;
			case R.id.share_friends_img:
				// Scene 1 is the SDK's timeline target and scene 0 its chat session target,
				// matching the two icons.
				sendShare(1,wme.getWxtitle(), wme.getWxcontent(), url);
				dismiss();
				if(isClose){
					mContext.finish();
				}
				break;
			case R.id.share_weixin_img:
				sendShare(0,wme.getWxtitle(), wme.getWxcontent(), url);
				dismiss();
				if(isClose){
					mContext.finish();
				}
				break;
		}
	}
	
	public void sendShare(int scene,String title,String message,String url){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = message;

		// Every share uses the app icon as its thumbnail, passed through Util.bmpToByteArray as
		// bytes.
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.appicon);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		req.checkArgs();
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		   // Appends the current millisecond count to the type, so two shares in different
		   // milliseconds get different transaction ids; a null type gives the count alone.
		   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		  }
}
