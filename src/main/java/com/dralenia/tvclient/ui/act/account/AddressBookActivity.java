/*
 * Reads phone numbers from the device contacts and sends them in one request to learn which belong
 * to registered users and whether they are already friends. The server's answer is listed, with
 * each entry named from the local contacts. readContacts must finish before loadData, because
 * loadData builds the request from the contacts map and maps names back through it.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.BookAddressBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.BookAddressAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录好友：手机通讯录里的号码，已注册的可加好友，未注册的可短信邀请
 */
public class AddressBookActivity extends BaseActivity implements DialogInterface.OnCancelListener {
	/**
	 * Backing list for BookAddressAdapter, cleared and refilled in place on each answer.
	 */
	private List<BookAddressBean> list = new ArrayList<BookAddressBean>();
	private BookAddressAdapter adapter;
	/** 号码 → 通讯录里的名字 */
	private Map<String, String> contacts = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_book_layout);
		initViews();
		initListeners();
		// readContacts runs synchronously on the main thread and fills the map before loadData
		// reads it.
		readContacts();
		loadData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("通讯录好友");
		ListView listView = (ListView) findViewById(R.id.address_book_list);
		adapter = new BookAddressAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}

	private void readContacts() {
		// Needs the contacts read permission. A null cursor leaves the map empty, which loadData
		// reports as no contacts.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			// Numbers are reduced to digits so that formatting differences collapse: "(010)
			// 555-12" becomes "01055512". A duplicate number keeps the last name read but its
			// first-seen position in the LinkedHashMap.
			String phone = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9]", "");
			if (phone.length() > 0) {
				contacts.put(phone, c.getString(0));
			}
		}
		c.close();
	}

	/** 问服务器哪些号码已注册、是否已是好友 */
	private void loadData() {
		if (contacts.isEmpty()) {
			Tool.showToast(this, "通讯录里没有联系人");
			return;
		}
		showProgressDialog(this);
		StringBuilder phones = new StringBuilder();
		for (String phone : contacts.keySet()) {
			// Joins the numbers with commas and no trailing comma: 123 and 456 give "123,456".
			phones.append(phones.length() > 0 ? "," : "").append(phone);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
		params.addBodyParameter("phones", phones.toString());
		MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/personController/getBookAddressFriends.do",
				new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						removeProgressDialog();
						ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
						list.clear();
						for (BookAddressBean bean : JSON.parseArray(responseBean.obj, BookAddressBean.class)) {
							// A name is found only when the server returns the phone exactly in
							// the digits-only form sent; otherwise the name is null.
							bean.setName(contacts.get(bean.getPhone()));
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						removeProgressDialog();
						Tool.showToast(AddressBookActivity.this, "" + msg);
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Removes the dialog without stopping the request, so its callback can still fill the
		// list.
		removeProgressDialog();
	}
}
