/*
 * Lists the UPnP devices already known to DLNAContainer in a bottom-anchored dialog, and stores
 * the tapped one through AudioVedioPicList. The constructor finds views, wires listeners and fills
 * the list at once. The refresh button clears the chosen device and the adapter, waits five
 * seconds, then re-reads the container. The devices list is shared by the adapter and the
 * item-click handler, so a clicked position indexes it directly.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.DLNAContainer;
import com.dralenia.tvclient.ui.adapter.ConnectingDevAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class SearchDeviceDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context mContext;
	private Button fresh_btn;
	private Window window;
	private TextView no_device_tv;
	private ListView device_list;
	/**
	 * Filled from the container at construction and appended to on each refresh; item clicks index
	 * into it.
	 */
	private ArrayList<Device> devices;
	private ConnectingDevAdapter connectingDevAdapter;
	private LinearLayout progress_layout;//进度条显示界面
	public SearchDeviceDialog(Context context) {
		super(context,R.style.contextmenu);
		this.mContext=context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.search_device_dialog_layout);
		initViews();
		initListeners();
		initDatas();
	}

	private void initViews() {
		device_list=(ListView)findViewById(R.id.device_list);
		fresh_btn=(Button)findViewById(R.id.fresh_btn);
		progress_layout=(LinearLayout)findViewById(R.id.progress_layout);
		no_device_tv=(TextView)findViewById(R.id.no_device_tv);
	}
	public void initListeners(){
		fresh_btn.setOnClickListener(this);
		device_list.setOnItemClickListener(this);
	}
	private void initDatas(){
		devices=new ArrayList<Device>();
		List<Device> listdevice= DLNAContainer.getInstance().getDevices();
		// A null or empty container shows the "no device" text instead of the list; the adapter is
		// still attached with the empty list, so a later refresh can fill it.
		if(listdevice != null && listdevice.size()>0) {
			devices.addAll(listdevice);
			no_device_tv.setVisibility(View.INVISIBLE);
			device_list.setVisibility(View.VISIBLE);
		}else{
			no_device_tv.setVisibility(View.VISIBLE);
			device_list.setVisibility(View.INVISIBLE);
		}
		connectingDevAdapter = new ConnectingDevAdapter(mContext,devices);
		device_list.setAdapter(connectingDevAdapter);
	}
	/**
	 * Use this instead of show() to get the full-width, bottom-aligned placement, because the
	 * window attributes must be set before the dialog appears.
	 */
	public void showWindow() {
		window = getWindow();
		window.setWindowAnimations(R.style.mypopwindow_anim_style); // 设置进入和退出的动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width=FrameLayout.LayoutParams.FILL_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		show();
	}

	@Override
	public void dismiss(){
		super.dismiss();

	}
	public boolean isShowing(){
		return super.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fresh_btn:
				AudioVedioPicList.clearDevice();
				// While the refresh is pending, the button is disabled and the progress layout
				// covers the list, so repeated taps cannot queue extra reads.
				fresh_btn.setClickable(false);
				progress_layout.setVisibility(View.VISIBLE);
				connectingDevAdapter.clearData();
				// A Handler made here in onClick posts to the main thread, so after 5000 ms the
				// Runnable can update views directly.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ArrayList<Device> listdevice=new ArrayList<Device>();
						listdevice.addAll(DLNAContainer.getInstance().getDevices());
						devices.addAll(listdevice);
						if (listdevice == null || listdevice.size() == 0) {
							no_device_tv.setVisibility(View.VISIBLE);
							device_list.setVisibility(View.INVISIBLE);
						}else{
							no_device_tv.setVisibility(View.INVISIBLE);
							device_list.setVisibility(View.VISIBLE);
							connectingDevAdapter.setDevices(listdevice);
						}
						fresh_btn.setClickable(true);
						progress_layout.setVisibility(View.INVISIBLE);	}
				}, 5000);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the row as connected in the adapter and hands that device to AudioVedioPicList as
		// the push target.
		if (devices.size()>0){
			connectingDevAdapter.setPosConnected(position);
			AudioVedioPicList.setDevice(devices.get(position));
		}
	}
}
