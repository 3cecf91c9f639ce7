/*
 * Shows a list dialog in the shake dialog style, with a ListView backed by an AddressAdapter over
 * a list that starts empty. The constructor sets the layout before it calls initView, because
 * initView looks up its views in that layout.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.MyAddressBean;
import com.dralenia.tvclient.ui.adapter.AddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressDialog extends Dialog {

	private ListView address_list;
	private AddressAdapter addressAdapter;
	private List<MyAddressBean> addresses;
	private Context context;
	
	public AddressDialog(Context context) {
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.ui_dialog_address_layout);
		this.context = context;
		initView();
	}

	public void setOnListeners(View.OnClickListener listener) {
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the content view set there. The
	 * adapter uses the context stored just before this call.
	 */
	public void initView() {
		address_list=(ListView) findViewById(R.id.address_list);
		addresses=new ArrayList<MyAddressBean>();
		addressAdapter=new AddressAdapter(context, addresses);
		address_list.setAdapter(addressAdapter);
		
	}
	
	
	
	@Override
	public void cancel() {
		super.cancel();
	}
}
