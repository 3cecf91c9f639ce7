/*
 * Runs the service tab: a pull-to-refresh grid of the user's home appliances under a header with
 * order and card entries, an add-address prompt, five slots for nearby engineers and a panel for
 * an engineer who has taken the user's order. Every server call goes through requestData, which
 * tags the request with requestId 1 (device list), 2 (nearby engineers) or 3 (one engineer's info
 * and orders) and branches on that tag when the reply arrives. Engineer replies reach the UI
 * through handler: one message per engineer reveals a slot, and another opens engineInfosDialog.
 * The "userinfo" preferences and a DbUtils-cached CatchOrdersBean carry the address id and order
 * state, and initView must run before the listeners, refresh methods or startAnim/stopAnim, since
 * they use the views it looks up.
 */
package com.dralenia.tvclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.CatchOrdersBean;
import com.dralenia.tvclient.beans.EngFinishOrderBean;
import com.dralenia.tvclient.beans.HomeDevicesBean;
import com.dralenia.tvclient.beans.NearestEngBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.inter.RefeshDevicesList;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.AddNewDevicesAct;
import com.dralenia.tvclient.ui.act.MyCardsAct;
import com.dralenia.tvclient.ui.act.TvDevicesAct;
import com.dralenia.tvclient.ui.act.account.MyOrderActivity;
import com.dralenia.tvclient.ui.act.account.NewOrderActivity;
import com.dralenia.tvclient.ui.adapter.MyHomeDevicesAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.EngineInfosDialog;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshGridView;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>, RefeshDevicesList {

	private View mainView;
	private TextView tvTitle;
	private RadioGroup title_rg;
	private PullToRefreshGridView my_home_device_gv;// 家中电器设备
	private GridViewWithHeaderAndFooter gridViewWithHeaderAndFooter;
	private MyHomeDevicesAdapter homeDevicesAdapter;
	/**
	 * Backing list shared with homeDevicesAdapter; after a device-list reply it holds the server's
	 * devices plus one trailing empty bean for the add-device cell.
	 */
	private List<HomeDevicesBean> devices;

	private View headView;
	private SharedPreferences sp;
	private RequestParams requestParams;
	private RelativeLayout my_order_layout;// 我的订单
	private RelativeLayout my_card_layout;// 会员卡
	private ImageView ivAddAddress;
	private TextView tvIntriduce;
	private TextView tvMydevice;

	private FrameLayout map_layout1;
	private FrameLayout map_layout2;

	private ImageView head_view;
	private LinearLayout head_layout1, head_layout2, head_layout3,
			head_layout4, head_layout5;
	private ImageView user_head_img;
	private CircleImageView user_head_img1, user_head_img2, user_head_img3,
			user_head_img4, user_head_img5;
	private TextView user_nametv, user_nametv1, user_nametv2, user_nametv3,
			user_nametv4, user_nametv5;

	boolean isRefresh = true;

	/**
	 * An empty string means no home address is chosen yet; the header layout, the order and card
	 * entries and the add-device intent all branch on it.
	 */
	public String selectAddressId = "";
	private TextView make_call_btn;
	/**
	 * Copy of the "orderState" preference read in initView; when true, the cached order is
	 * replayed into the header.
	 */
	private boolean orderState;
	/**
	 * Engineers from the last nearby-engineer reply; index 0 to 4 matches head_layout1 to
	 * head_layout5, and anything past index 4 is never shown.
	 */
	private List<NearestEngBean> engBeans = new ArrayList<NearestEngBean>();
	private DbUtils dbUtils;
	/**
	 * Order whose engineer fills map_layout2; the user_head_img and make_call_btn clicks read
	 * their data from it.
	 */
	private CatchOrdersBean catchOrdersBean;
	/**
	 * Rebuilt on each nearby-engineer slot click, so the request 3 reply fills and shows whichever
	 * dialog was assigned last.
	 */
	private EngineInfosDialog engineInfosDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the lookups in initView keep
		// pointing at the same widgets.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_service,
					container, false);
		}
		// 缓存的mainView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个mainView已经有parent的错误。
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
	}

	/**
	 * Looks up every header widget, attaches a fresh adapter over a new empty device list, and
	 * replays the cached order if the order-state flag is set.
	 */
	private void initView() {
		sp = getActivity().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		dbUtils = DbUtils.create(getActivity());

		my_home_device_gv = (PullToRefreshGridView) mainView
				.findViewById(R.id.my_home_device_gv);
		// A new list and adapter are made on each call, so any devices shown before are gone until
		// the next device-list reply.
		devices = new ArrayList<HomeDevicesBean>();
		my_home_device_gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		my_home_device_gv.setOnRefreshListener(this);
		gridViewWithHeaderAndFooter = my_home_device_gv.getRefreshableView();
		homeDevicesAdapter = new MyHomeDevicesAdapter(getActivity(), devices);

		// The grid is kept with mainView, so a recreated view keeps its one header.
		if (headView == null) {
			headView = View.inflate(getActivity(), R.layout.service_head_view, null);
			gridViewWithHeaderAndFooter.addHeaderView(headView);
		}

		my_order_layout = (RelativeLayout) headView
				.findViewById(R.id.my_order_layout);
		my_card_layout = (RelativeLayout) headView
				.findViewById(R.id.my_card_layout);

		gridViewWithHeaderAndFooter.setAdapter(homeDevicesAdapter);

		ivAddAddress = (ImageView) headView
				.findViewById(R.id.servicef_headview_ivAddAddress);
		tvIntriduce = (TextView) headView
				.findViewById(R.id.servicef_headview_tvIntriduce);
		tvMydevice = (TextView) headView.findViewById(R.id.my_home_device_tv);
		// Same toggle as in refresh: with an address, the add-address icon and intro hide and the
		// device label shows; without one, the reverse.
		if (StringUtil.isNotEmpty(selectAddressId)) {
			ivAddAddress.setVisibility(View.GONE);
			tvIntriduce.setVisibility(View.GONE);
			tvMydevice.setVisibility(View.VISIBLE);
		} else {
			ivAddAddress.setVisibility(View.VISIBLE);
			tvIntriduce.setVisibility(View.VISIBLE);
			tvMydevice.setVisibility(View.GONE);
		}

		map_layout1 = (FrameLayout) headView.findViewById(R.id.map_layout1);
		map_layout2 = (FrameLayout) headView.findViewById(R.id.map_layout2);
		head_layout1 = (LinearLayout) headView.findViewById(R.id.head_layout1);
		head_layout2 = (LinearLayout) headView.findViewById(R.id.head_layout2);
		head_layout3 = (LinearLayout) headView.findViewById(R.id.head_layout3);
		head_layout4 = (LinearLayout) headView.findViewById(R.id.head_layout4);
		head_layout5 = (LinearLayout) headView.findViewById(R.id.head_layout5);
		user_head_img = (CircleImageView) headView
				.findViewById(R.id.user_head_img);
		user_head_img1 = (CircleImageView) headView
				.findViewById(R.id.user_head_img1);
		user_head_img2 = (CircleImageView) headView
				.findViewById(R.id.user_head_img2);
		user_head_img3 = (CircleImageView) headView
				.findViewById(R.id.user_head_img3);
		user_head_img4 = (CircleImageView) headView
				.findViewById(R.id.user_head_img4);
		user_head_img5 = (CircleImageView) headView
				.findViewById(R.id.user_head_img5);
		user_nametv = (TextView) headView.findViewById(R.id.user_nametv);
		user_nametv1 = (TextView) headView.findViewById(R.id.user_nametv1);
		user_nametv2 = (TextView) headView.findViewById(R.id.user_nametv2);
		user_nametv3 = (TextView) headView.findViewById(R.id.user_nametv3);
		user_nametv4 = (TextView) headView.findViewById(R.id.user_nametv4);
		user_nametv5 = (TextView) headView.findViewById(R.id.user_nametv5);

		make_call_btn = (TextView) headView.findViewById(R.id.make_call_btn);

		engineInfosDialog = new EngineInfosDialog(getActivity());

		// Defaults to false, so on a first run the cached order is loaded but not drawn.
		orderState = sp.getBoolean("orderState", false);

		try {

			// The first cached row is stored even when the flag is false, so the click handlers
			// have the last known order to read.
			catchOrdersBean = dbUtils.findFirst(CatchOrdersBean.class);
			if (orderState) {
				cmdCatchOrders(catchOrdersBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows nearby engineers by requesting them; the slots appear one at a time once the reply
	 * arrives.
	 */
	public void startAnim() {
		getTenKmEngineersFormYourHouse();
	}

	/**
	 * Hides all five engineer slots at once; startAnim makes them visible again one by one.
	 */
	public void stopAnim() {
		head_layout1.setVisibility(View.GONE);
		head_layout2.setVisibility(View.GONE);
		head_layout3.setVisibility(View.GONE);
		head_layout4.setVisibility(View.GONE);
		head_layout5.setVisibility(View.GONE);
	}

	private void initListener() {
		gridViewWithHeaderAndFooter.setOnItemClickListener(this);
		my_order_layout.setOnClickListener(this);
		my_card_layout.setOnClickListener(this);
		ivAddAddress.setOnClickListener(this);

		head_layout1.setOnClickListener(this);
		head_layout2.setOnClickListener(this);
		head_layout3.setOnClickListener(this);
		head_layout4.setOnClickListener(this);
		head_layout5.setOnClickListener(this);
		make_call_btn.setOnClickListener(this);
		user_head_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head_img:
			// Asks for this engineer's info and orders; the dialog is shown by handler message 2
			// after the reply has been stored in it.
			getEngInfoAndOrdersById(catchOrdersBean.engId);

			// Copies the fields of the cached order into the bean type the dialog takes, with the
			// call button enabled because this engineer has taken the order.
			NearestEngBean bean = new NearestEngBean();
			bean.engId = catchOrdersBean.engId;
			bean.distance = catchOrdersBean.distance;
			bean.headImg = catchOrdersBean.headImg;
			bean.name = catchOrdersBean.name;
			bean.phone = catchOrdersBean.phone;
			bean.stars = catchOrdersBean.stars;
			engineInfosDialog.setNearestEngBean(bean);
			engineInfosDialog.setShowMakeCall(true);
			break;
		case R.id.make_call_btn:
			// Dials only when the order carries a phone number; ACTION_CALL places the call
			// directly rather than opening the dialer.
			if (StringUtil.isNotEmpty(catchOrdersBean.phone)) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + catchOrdersBean.phone));
				startActivity(intent);
			}
			break;
		case R.id.my_order_layout:
			// Orders and cards both need a chosen address; without one a toast is shown instead.
			if (StringUtil.isNotEmpty(selectAddressId)) {
				Intent myorderIntent = new Intent(getActivity(),
						MyOrderActivity.class);
				startActivity(myorderIntent);
			} else {
				Tool.showToast(getActivity(), "请先添加家庭地址");
			}
			break;
		case R.id.my_card_layout:
			if (StringUtil.isNotEmpty(selectAddressId)) {
				Intent intent = new Intent(getActivity(), MyCardsAct.class);
				intent.putExtra("selectAddressId", selectAddressId);
				startActivity(intent);
			} else {
				Tool.showToast(getActivity(), "请先添加家庭地址");
			}

			break;
		case R.id.head_layout1:
			// Slot n shows engBeans entry n-1, matching the index handler used when it revealed
			// that slot; the call button stays hidden for engineers who have not taken an order.
			getEngInfoAndOrdersById(engBeans.get(0).engId);
			engineInfosDialog = new EngineInfosDialog(getActivity());
			engineInfosDialog.setNearestEngBean(engBeans.get(0));
			engineInfosDialog.setShowMakeCall(false);
			break;
		case R.id.head_layout2:
			getEngInfoAndOrdersById(engBeans.get(1).engId);
			engineInfosDialog = new EngineInfosDialog(getActivity());
			engineInfosDialog.setNearestEngBean(engBeans.get(1));
			engineInfosDialog.setShowMakeCall(false);
			break;
		case R.id.head_layout3:
			getEngInfoAndOrdersById(engBeans.get(2).engId);
			engineInfosDialog = new EngineInfosDialog(getActivity());
			engineInfosDialog.setNearestEngBean(engBeans.get(2));
			engineInfosDialog.setShowMakeCall(false);
			break;
		case R.id.head_layout4:
			getEngInfoAndOrdersById(engBeans.get(3).engId);
			engineInfosDialog = new EngineInfosDialog(getActivity());
			engineInfosDialog.setNearestEngBean(engBeans.get(3));
			engineInfosDialog.setShowMakeCall(false);
			break;
		case R.id.head_layout5:
			getEngInfoAndOrdersById(engBeans.get(4).engId);
			engineInfosDialog = new EngineInfosDialog(getActivity());
			engineInfosDialog.setNearestEngBean(engBeans.get(4));
			engineInfosDialog.setShowMakeCall(false);
			break;
		case R.id.servicef_headview_ivAddAddress:
			Intent addAddressIntent = new Intent(getActivity(),
					NewOrderActivity.class);
			// Request code 0, like every other launch here; onActivityResult ignores the code and
			// reloads from the saved address.
			startActivityForResult(addAddressIntent, 0);
			break;
		}
	}

	/**
	 * Stores the bean, then switches the header by its type: "8" shows the engineer panel with
	 * name, phone and photo, "9" returns to the map panel, clears the cached orders and sets the
	 * order-state flag. A null bean or an empty type only updates the stored reference.
	 */
	public void cmdCatchOrders(CatchOrdersBean catchOrdersBean) {
		this.catchOrdersBean = catchOrdersBean;
		if (catchOrdersBean != null
				&& StringUtil.isNotEmpty(catchOrdersBean.type)) {
			if (catchOrdersBean.type.equals("8")) {
				map_layout1.setVisibility(View.GONE);
				map_layout2.setVisibility(View.VISIBLE);
				// Each field is drawn only when present, so a missing name, phone or image leaves
				// what the layout already shows.
				if (StringUtil.isNotEmpty(catchOrdersBean.name))
					user_nametv.setText(catchOrdersBean.name + "已接单");
				if (StringUtil.isNotEmpty(catchOrdersBean.phone))
					make_call_btn.setText(catchOrdersBean.phone);

				if (StringUtil.isNotEmpty(catchOrdersBean.headImg))
					TvClientApplication.getInstanse().display(
							catchOrdersBean.headImg, user_head_img,
							R.drawable.default_head, null);

			} else if (catchOrdersBean.type.equals("9")) {
				try {
					map_layout1.setVisibility(View.VISIBLE);
					map_layout2.setVisibility(View.GONE);
					// Deletion and the preference write share one try, so a database failure also
					// skips setting the flag.
					dbUtils.deleteAll(CatchOrdersBean.class);
					sp.edit().putBoolean("orderState", true).commit();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Request 3; the reply lands in engineInfosDialog via requestData and then shows it.
	 */
	private void getEngInfoAndOrdersById(String engId) {
		showProgressDialog();
		requestParams = new RequestParams();
		requestParams.requestId = 3;
		requestParams.addBodyParameter("engId", engId);

		requestData(
				requestParams,
				"http://engineer-api.example/tvkf/commonEngController/getEngInfoAndOrdersById.do");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * 刷新列表设备列表
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// Only a pull from the top reloads, matching the PULL_FROM_START mode set in initView; the
		// address id is re-read so an address saved elsewhere is picked up.
		if (my_home_device_gv.isHeaderShown()) {
			if (sp == null) {
				sp = getActivity().getSharedPreferences("userinfo",
						Activity.MODE_PRIVATE);
			}
			selectAddressId = sp.getString("addressId", "");
			getElecListOfMyHouse(selectAddressId);
			isRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored. Devices sit at position minus 3, so the trailing placeholder
		// lands at devices.size() + 2; for example, with two devices plus the placeholder (size
		// 3), positions 3 and 4 open devices 0 and 1 and position 5 opens the add-device screen.
		if (position != 0) {
			if (position == devices.size() + 2) {
				if (sp == null) {
					sp = getActivity().getSharedPreferences("userinfo",
							Activity.MODE_PRIVATE);
				}
				selectAddressId = sp.getString("addressId", "");
				Intent intent = new Intent(getActivity(), AddNewDevicesAct.class);
				intent.putExtra("selectAddressId", selectAddressId);
				startActivityForResult(intent, 0);
			} else {

				if (sp == null) {
					sp = getActivity().getSharedPreferences("userinfo",
							Activity.MODE_PRIVATE);
				}
				// The address text and id are read fresh from preferences so the device screen
				// gets the current ones.
				String address = sp.getString("address", "请添加地址");
				String addressId = sp.getString("addressId", "");
				Intent intent = new Intent(getActivity(), TvDevicesAct.class);
				intent.putExtra("deviceBean", devices.get(position - 3));
				intent.putExtra("address", address);
				intent.putExtra("addressId", addressId);
				intent.putExtra("breed", devices.get(position - 3).breed);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Request 2; the coordinates come from the application object and are sent as strings, so a
	 * latitude of 31.2 goes as "31.2".
	 */
	private void getTenKmEngineersFormYourHouse() {
		double latitude = ((TvClientApplication) getActivity().getApplication()).latitude;
		double longitude = ((TvClientApplication) getActivity().getApplication()).longitude;
		requestParams = new RequestParams();
		requestParams.addBodyParameter("longitude", "" + longitude);
		requestParams.addBodyParameter("latitude", "" + latitude);
		requestParams.requestId = 2;

		requestData(
				requestParams,
				"http://engineer-api.example/tvkf/commonEngController/getTenKmEngineersFormYourHouse.do");
	}

	@Override
	public void refresh(String selectAddressId) {
		this.selectAddressId = selectAddressId;

		getElecListOfMyHouse(selectAddressId);

		if (StringUtil.isNotEmpty(selectAddressId)) {
			ivAddAddress.setVisibility(View.GONE);
			tvIntriduce.setVisibility(View.GONE);
			tvMydevice.setVisibility(View.VISIBLE);
		} else {
			ivAddAddress.setVisibility(View.VISIBLE);
			tvIntriduce.setVisibility(View.VISIBLE);
			tvMydevice.setVisibility(View.GONE);
		}

	}

	/**
	 * Request 1; an empty id is still sent, and whatever list the server returns replaces the
	 * grid's contents.
	 */
	public void getElecListOfMyHouse(String addressId) {
		showProgressDialog();
		requestParams = new RequestParams();
		requestParams.requestId = 1;
		requestParams.addBodyParameter("addressId", addressId);

		requestData(
				requestParams,
				"http://device-api.example:8080/zhiKey/addressAndElecController/getElecListOfMyHouse.do");
	}

	/**
	 * requestParams is overwritten by every new request, so the callback reads requestId from the
	 * final params passed in here, keeping each reply matched to its own request.
	 */
	public void requestData(final RequestParams params, String url) {
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				// The progress dialog and the pull-to-refresh spinner are ended for every request
				// type and on both success and failure.
				removeProgressDialog();
				my_home_device_gv.onRefreshComplete();
				ResponseBean responseBean = JSON.parseObject(returnContent,
						ResponseBean.class);
				// success is compared as the string "true"; any other value shows a failure toast
				// and leaves the current data as is.
				if (responseBean.success.equals("true")) {
					if (params.requestId == 1) {
						List<HomeDevicesBean> beans = JSON.parseArray(
								responseBean.obj, HomeDevicesBean.class);
						// Clearing before adding makes each reply replace the list rather than
						// append to it.
						devices.clear();
						if (beans != null) {
							devices.addAll(beans);
						}
						// The empty bean is always appended, even when the reply has no devices,
						// so the grid keeps its add-device cell.
						devices.add(new HomeDevicesBean());
						homeDevicesAdapter.notifyDataSetChanged();
					} else if (params.requestId == 2) {// 开始搜索10公里以内的工程师
						engBeans = JSON
								.parseArray(responseBean.data, NearestEngBean.class);
						// A null parse becomes an empty list so the reveal loop below runs zero
						// times.
						if (engBeans == null) {
							engBeans = new ArrayList<NearestEngBean>();
						}

						// One message per engineer, 500 ms apart, so three engineers appear at
						// about 0, 500 and 1000 ms; the UI work is left to handler.
						new Thread(new Runnable() {
							@Override
							public void run() {

								for (int i = 0; i < engBeans.size(); i++) {
									Message msg = new Message();
									msg.what = 1;
									msg.arg1 = i;
									handler.sendMessage(msg);

									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
					} else if (params.requestId == 3) {

						List<EngFinishOrderBean> finishOrderBeans = JSON
								.parseArray(responseBean.data,
										EngFinishOrderBean.class);
						// The orders are stored in the dialog before message 2 asks handler to
						// show it, so the dialog opens already filled.
						engineInfosDialog.setFinishOrderBeans(finishOrderBeans);
						handler.sendEmptyMessage(2);
					}
				} else {
					CustomToast.show("获取数据失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				my_home_device_gv.onRefreshComplete();
			}
		});
	}

	/**
	 * Created with no Looper argument, so it runs messages on the thread that builds the fragment;
	 * message 1 reveals the slot at index arg1 with photo, name and a scale animation, and message
	 * 2 shows the engineer dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only indexes 0 to 4 have a slot; higher indexes fall to default and are dropped.
				switch (msg.arg1) {
				case 0:
					head_layout1.setVisibility(View.VISIBLE);
					// Photo and name are set only when present, so an engineer without them keeps
					// the default head image and the layout's text.
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).headImg))
						TvClientApplication
								.getInstanse()
								.display(engBeans.get(msg.arg1).headImg,
										user_head_img1,
										R.drawable.default_head, null);

					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).name))
						user_nametv1.setText(engBeans.get(msg.arg1).name);
					Animation animation1 = AnimationUtils.loadAnimation(
							head_layout1.getContext(), R.anim.scale);
					head_layout1.startAnimation(animation1);
					break;
				case 1:
					head_layout2.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).headImg))
						TvClientApplication
								.getInstanse()
								.display(engBeans.get(msg.arg1).headImg,
										user_head_img2,
										R.drawable.default_head, null);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).name))
						user_nametv2.setText(engBeans.get(msg.arg1).name);
					Animation animation2 = AnimationUtils.loadAnimation(
							head_layout2.getContext(), R.anim.scale);
					head_layout2.startAnimation(animation2);
					break;
				case 2:
					head_layout3.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).headImg))
						TvClientApplication
								.getInstanse()
								.display(engBeans.get(msg.arg1).headImg,
										user_head_img3,
										R.drawable.default_head, null);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).name))
						user_nametv3.setText(engBeans.get(msg.arg1).name);
					Animation animation3 = AnimationUtils.loadAnimation(
							head_layout3.getContext(), R.anim.scale);
					head_layout3.startAnimation(animation3);
					break;
				case 3:
					head_layout4.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).headImg))
						TvClientApplication
								.getInstanse()
								.display(engBeans.get(msg.arg1).headImg,
										user_head_img4,
										R.drawable.default_head, null);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).name))
						user_nametv4.setText(engBeans.get(msg.arg1).name);
					Animation animation4 = AnimationUtils.loadAnimation(
							head_layout4.getContext(), R.anim.scale);
					head_layout4.startAnimation(animation4);
					break;
				case 4:
					head_layout5.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).headImg))
						TvClientApplication
								.getInstanse()
								.display(engBeans.get(msg.arg1).headImg,
										user_head_img5,
										R.drawable.default_head, null);
					if (StringUtil.isNotEmpty(engBeans.get(msg.arg1).name))
						user_nametv5.setText(engBeans.get(msg.arg1).name);
					Animation animation5 = AnimationUtils.loadAnimation(
							head_layout5.getContext(), R.anim.scale);
					head_layout5.startAnimation(animation5);
					break;
				default:
					break;
				}

				break;
			case 2:
				engineInfosDialog.show();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen, whatever its request or result code, triggers a reload from the
		// address id saved in preferences.
		selectAddressId = sp.getString("addressId", "");
		refresh(selectAddressId);

	}
}
