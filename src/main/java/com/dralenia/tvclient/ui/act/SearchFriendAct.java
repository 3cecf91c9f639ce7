/*
 * Lets the user search for other users by a keyword and shows the matches in a list. It also
 * offers a way into the address book and a way to share an app recommendation through WeChat.
 * Pressing the keyboard's search action posts the trimmed keyword with the current user id.
 * requestData parses the reply and, for request id 1, refills friendBeans, the list the adapter
 * was built on. The share row builds a webpage message and hands it to the IWXAPI created in
 * initViews, so initViews must run before any click reaches onClick.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.account.AddressBookActivity;
import com.dralenia.tvclient.ui.adapter.FriendsAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.utils.Util;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找好友主界面
 * @ClassName: SearchFriendAct
 * @Description: 查找好友的主界面
 * 
 */
public class SearchFriendAct extends BaseActivity implements DialogInterface.OnCancelListener,
		AdapterView.OnItemClickListener {
	private EditText search_friends_edit;
	private ListView search_friends_result_list;
	private FriendsAdapter friendAdapter;
	/**
	 * Only assigned in initViews and then filled in place, so friendAdapter keeps seeing the same
	 * list object across searches.
	 */
	private ArrayList<FriendBean> friendBeans;
	/**
	 * Holds the last request built. requestData's callback reads its own final parameter, so each
	 * reply is matched to the id of the request that produced it.
	 */
	private RequestParams requestParams;
	private RelativeLayout rlBookAddr, rlWeixin;

	private IWXAPI api;

	/**
	 * initViews must come first, because initListeners attaches listeners to rlBookAddr and
	 * rlWeixin, which are only found there.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search_friends_layout);
		initViews();
		initListeners();
	};

	protected void initViews() {
		super.initViews();
		iv_left_title.setVisibility(View.VISIBLE);
		tv_right_title.setVisibility(View.GONE);
		tv_center_title.setText("添加好友");
		tv_center_title.setVisibility(View.VISIBLE);
		search_friends_result_list = (ListView) findViewById(R.id.search_friends_result_list);
		friendBeans = new ArrayList<FriendBean>();
		friendAdapter = new FriendsAdapter(this, friendBeans, 2);
		search_friends_result_list.setAdapter(friendAdapter);
		search_friends_result_list.setOnItemClickListener(this);
		search_friends_edit = (EditText) findViewById(R.id.search_friends_edit);
		search_friends_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed. Returning false for any other action leaves
				// it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) search_friends_edit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// The progress dialog is removed in both callbacks of requestData and in
					// onCancel.
					showProgressDialog(SearchFriendAct.this);
					requestParams = new RequestParams();
					// Id 1 makes requestData's success callback read the reply as a list of
					// FriendBean results.
					requestParams.requestId = 1;
					// Surrounding spaces are trimmed, and the keyword is sent even when nothing is
					// left.
					requestParams.addBodyParameter("key", v.getText().toString().trim());
					requestParams.addBodyParameter("userId", TvClientApplication
							.getInstanse().getUserId_2());
					requestData(requestParams,
							"http://api.tvclient.example:8080/zhiKey/personController/searchStrengers.do");
					return true;
				}
				return false;
			}
		});
		rlBookAddr = (RelativeLayout) findViewById(R.id.search_friends_rlBookaddr);
		rlWeixin = (RelativeLayout) findViewById(R.id.search_friends_rlWeixin);
		// 实例化api接口
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
	}

	public void requestData(final RequestParams requestParams,
			String baseString) {
		MyHttpRequest.sendPost(requestParams, baseString,
				new ManagerCallBack<String>() {

					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						removeProgressDialog();
						// The outer reply is a ResponseBean. Its obj field carries the matches as
						// JSON array text, which is parsed again into FriendBean items.
						ResponseBean responseBean = JSON.parseObject(returnContent,
								ResponseBean.class);
						if (requestParams.requestId == 1) {
							//返回对象集合，放到JsonArray
							List<FriendBean> beans = JSON.parseArray(responseBean.obj,
									FriendBean.class);
							// Each search replaces the earlier results; an empty result shows a toast
							// and an empty list.
							friendBeans.clear();
							if (beans == null || beans.size() == 0) {
								CustomToast.show("不存在该好友", Toast.LENGTH_LONG);
							} else {
								// Results are added to the same list the adapter was built with,
								// so notifyDataSetChanged is enough to show them.
								friendBeans.addAll(beans);
							}
							friendAdapter.notifyDataSetChanged();
						} else if (requestParams.requestId == 2) {
							CustomToast.show("添加好友请求已发送", Toast.LENGTH_LONG);
							finish();
						}
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						// A null or empty message shows no toast, but the progress dialog is
						// removed either way.
						if (StringUtil.isNotEmpty(msg)) {
							CustomToast.show(msg, Toast.LENGTH_LONG);
						}
						removeProgressDialog();
					}
				});
	}

	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		rlBookAddr.setOnClickListener(this);
		rlWeixin.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.search_friends_rlBookaddr:
			startActivity(new Intent(this,AddressBookActivity.class));
			break;
		case R.id.search_friends_rlWeixin:
			TvClientApplication app = TvClientApplication.getInstanse();
			String name = app.getmAccount().getDearname();
			// The text embeds the account's getDearname value, and scene 0 is passed straight to
			// sendShare as flag.
			sendShare(0, "我开始使用【电视极客】APP了！搜昵称："+name+"加我一起享受超远距离推送图片吧",
					"推荐应用【电视极客】给你", "http://www.tvclient.example/jeewx-framework/context/app/download.html");
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps url in a webpage object, sets the title and description, and attaches the launcher
	 * icon as thumbnail bytes. It then sends the message with flag as the target scene. checkArgs
	 * runs on the request just before it is sent.
	 */
	public void sendShare(int flag, String Title, String discription,
			String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = Title;
		msg.description = discription;

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求

		req.message = msg;
		req.scene = flag;

		// 调用api接口发送数据到微信
		req.checkArgs();
		api.sendReq(req);
	}

	/**
	 * Appends the current milliseconds to type, so "webpage" becomes "webpage" followed by the
	 * time digits. A null type gives the digits alone. Two calls in the same millisecond with the
	 * same type return equal strings.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
