/*
 * Shows the details of one app, chosen by an id passed in the launching Intent, and lets the user
 * send that app's download address to a TV device. onCreate reads the id, binds the views, and
 * initViews then shows a progress dialog and posts the detail request. The network callback parses
 * the reply into appInfo and sends message 1 to the handler, which fills in the text fields, icon,
 * related-apps strip and screenshot pager. appInfo is the state shared by these steps: downloadApp
 * does nothing until the reply has set it.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.beans.RelativeAppBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.adapter.RelativeAppAdapter;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.ui.widget.horizontalListview.HorizontalListView;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCancelListener so that cancelling the progress dialog runs onCancel, which removes
 * the dialog.
 */
public class AppDetailAct extends BaseActivity implements DialogInterface.OnCancelListener{
	private Button download_btn;
	/**
	 * Replaced in initParams by the "appId" extra, and becomes null if the Intent carries no such
	 * extra.
	 */
	private String appId = "";
	private TextView app_name;
	private TextView languge_tv;
	private TextView version_tv;
	private TextView function_tv;
	private TextView soft_size_tv;
	private TextView soft_update_date_tv;
	private TextView soft_disc;
	/**
	 * Page-indicator dots for the screenshot pager, which can mark at most four pages; extra dots
	 * are hidden once the image count is known.
	 */
	private View welcome_point1;
	private View welcome_point2;
	private View welcome_point3;
	private View welcome_point4;
	
	/**
	 * Stays null until the detail request succeeds. The network callback writes it and the handler
	 * and downloadApp read it.
	 */
	private AppInfo appInfo = null;
	private ViewPager pics_pager;
	private HorizontalListView relative_app_list;
	
	private RelativeAppAdapter relativeAppAdapter;
	/**
	 * Backs relativeAppAdapter. The handler appends to it in place, and a clicked position indexes
	 * it to find the app id to open.
	 */
	private ArrayList<RelativeAppBean> beans;
	private ImageView app_icon_img;
	private RatingBar app_rating_count;
	//适配器
	private ViewPagerAdapter adapter;
	
	//装载滚动图片的集合
	private List<View> lists = new ArrayList<View>();
	
	private RequestParams requestParams = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ui_app_detail_layout);
		// Must run before initViews, because initViews fires the request that reads appId.
		initParams();
		
		initViews();
		initListeners();

	}
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("应用详情");
		download_btn = (Button) findViewById(R.id.download_btn);
		
		app_name = (TextView) findViewById(R.id.app_name);
		languge_tv = (TextView) findViewById(R.id.languge_tv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		function_tv = (TextView) findViewById(R.id.function_tv);
		
		soft_size_tv = (TextView) findViewById(R.id.soft_size_tv);
		soft_update_date_tv = (TextView) findViewById(R.id.soft_update_date_tv);
		soft_disc = (TextView) findViewById(R.id.soft_disc);
		
		welcome_point1 =  findViewById(R.id.welcome_point1);
		welcome_point2 =  findViewById(R.id.welcome_point2);
		welcome_point3 =  findViewById(R.id.welcome_point3);
		welcome_point4 =  findViewById(R.id.welcome_point4);
		app_icon_img = (ImageView) findViewById(R.id.app_icon_img);
		app_rating_count = (RatingBar) findViewById(R.id.app_rating_count);
		
		pics_pager = (ViewPager) findViewById(R.id.pics_pager);
		
		relative_app_list = (HorizontalListView) findViewById(R.id.relative_app_list);
		
		// The list is created empty and given to the adapter; later additions are made to this
		// same list and followed by notifyDataSetChanged.
		beans = new ArrayList<RelativeAppBean>();
		relativeAppAdapter = new RelativeAppAdapter(AppDetailAct.this, beans);
		relative_app_list.setAdapter(relativeAppAdapter);
		relative_app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Opens a new copy of this screen for the clicked app's softid, then finishes this
				// one so that detail pages do not pile up on the back stack.
				Intent intent = new Intent(AppDetailAct.this, AppDetailAct.class);
				intent.putExtra("appId", beans.get(position).softid);
				startActivity(intent);
				finish();
			}
		});
		
		// The request is sent only after every view is bound, so a reply can never reach the
		// handler before its views exist.
		showProgressDialog(this);
		getAppDetail();
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		download_btn.setOnClickListener(this);
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		// getStringExtra returns null when the extra is absent rather than throwing, so a missing
		// id reaches getAppDetail as null.
		try {
			appId = getIntent().getStringExtra("appId");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a body with an action code and a "param" JSON string such as {"softID":"42"}.
	 * requestId 1 tells the callback in requestData to parse the reply as AppInfo.
	 */
	public void getAppDetail(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("softID", appId);
		requestParams = new RequestParams();
		requestParams.requestId = 1;
		requestParams.addBodyParameter("action", "1051");
		requestParams.addBodyParameter("param", jsonObject.toJSONString());
		
		requestData(requestParams);
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views even
	 * though it is triggered from the network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if(appInfo != null){
						app_name.setText(appInfo.getSoftname());
						// A language code of "0" shows the Chinese label, "1" the English label,
						// and any other value the "other" label.
						if(appInfo.softlanguage.equals("0")){
							languge_tv.setText("软件语言：中文");
						}else if(appInfo.softlanguage.equals("1")){
							languge_tv.setText("软件语言：英文");
						}else{
							languge_tv.setText("软件语言：其他");
						}
						version_tv.setText("软件版本：" + appInfo.softversion);
						// Only a device code of "0" gets the remote-control label; any other value
						// shows the bare "other" text without the prefix.
						if(appInfo.softdevice.equals("0")){
							function_tv.setText("遥控设备：遥控器");
						}else{
							function_tv.setText("其他");
						}
						soft_size_tv.setText("软件大小：" + appInfo.softsize);
						soft_update_date_tv.setText("更新时间：" + appInfo.updatetime);
						soft_disc.setText(appInfo.softinstructions);
					}
					
					if(appInfo != null && StringUtil.isNotEmpty(appInfo.softicon)){
						TvClientApplication.mInstance.display(appInfo.softicon, app_icon_img, R.drawable.default_pic_photo, null);
					}
					
					// Appends rather than replaces, so each message 1 would add the related apps
					// again; the request is sent only once per screen.
					if(appInfo != null && appInfo.softList != null){
						beans.addAll(appInfo.softList);
						relativeAppAdapter.notifyDataSetChanged();
					}
					
					if(appInfo != null && appInfo.imgList != null){
						// An empty image list still yields one placeholder page with the default
						// layout, so the pager never ends up empty once imgList exists.
						if(appInfo.imgList.size() == 0){
							View singleView = getLayoutInflater().inflate(R.layout.app_pics_item_layout, null);
							lists.add(singleView);
						}else{
							// One page per image URL, e.g. 5 URLs give 5 pages, though only the
							// first four have a dot.
							for (int i = 0; i < appInfo.imgList.size(); i++) {
								View view  = getLayoutInflater().inflate(R.layout.app_pics_item_layout, null); 
								ImageView app_pics_img = (ImageView) view.findViewById(R.id.app_pics_img);
								TvClientApplication.mInstance.display(appInfo.imgList.get(i), app_pics_img, R.drawable.default_pic_photo, null);
								lists.add(view);
							}
						}
						
						// Hides dots so that the visible count matches the page count, up to four:
						// 0 or 1 image leaves dot 1, 2 leaves dots 1–2, 3 leaves 1–3, and 4 or
						// more leave all four.
						if(appInfo.imgList.size() == 0){
							welcome_point2.setVisibility(View.GONE);
							welcome_point3.setVisibility(View.GONE);
							welcome_point4.setVisibility(View.GONE);
						}else if(appInfo.imgList.size() == 1){
							welcome_point2.setVisibility(View.GONE);
							welcome_point3.setVisibility(View.GONE);
							welcome_point4.setVisibility(View.GONE);
						}else if(appInfo.imgList.size() == 2){
							welcome_point3.setVisibility(View.GONE);
							welcome_point4.setVisibility(View.GONE);
						}else if(appInfo.imgList.size() == 3){
							welcome_point4.setVisibility(View.GONE);
						}
					}
					// Runs even when appInfo is null; lists is then empty and the pager shows no
					// pages.
					adapter = new ViewPagerAdapter(lists);
					pics_pager.setAdapter(adapter);
					
					pics_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {
							// Marks the dot for the selected page. Positions above 3 fall to
							// default, and the dots keep their last state.
							switch (position) {
							case 0:
								welcome_point1.setBackgroundResource(R.drawable.welcomepointchecked);
								welcome_point2.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point3.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point4.setBackgroundResource(R.drawable.welcomepointnormal);
								break;
	
							case 1:
								welcome_point1.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point2.setBackgroundResource(R.drawable.welcomepointchecked);
								welcome_point3.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point4.setBackgroundResource(R.drawable.welcomepointnormal);
								break;
								
							case 2:
								welcome_point1.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point2.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point3.setBackgroundResource(R.drawable.welcomepointchecked);
								welcome_point4.setBackgroundResource(R.drawable.welcomepointnormal);
								break;
								
							case 3:
								welcome_point1.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point2.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point3.setBackgroundResource(R.drawable.welcomepointnormal);
								welcome_point4.setBackgroundResource(R.drawable.welcomepointchecked);
								break;
								
							default:
								break;
							}
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}
						
						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
					
					adapter.notifyDataSetChanged();
					
					break;
	
				default:
					break;
			}
		}
	};
	
	/**
	 * Serves the pre-inflated views in the list rather than inflating pages on demand.
	 * instantiateItem returns the view itself as the page key, which is why isViewFromObject
	 * compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		
		//界面列表
		List<View> viewLists;
		
		public ViewPagerAdapter(List<View> lists){
			viewLists=lists;
		}
		
		
		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		/**
		 * Detaches the view from the pager but keeps it in the list, so instantiateItem can add it
		 * back when the page returns.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(viewLists.get(position),0);
			return viewLists.get(position);
		}
	}
	

	/**
	 * Posts params to the server. On success it parses the reply into a ResponseBean envelope,
	 * then parses that envelope's obj field into AppInfo for request 1. Both paths remove the
	 * progress dialog. On failure appInfo stays null and no message is sent, so the screen keeps
	 * its empty views.
	 */
	public void requestData(RequestParams params){
		MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/appController.do?enterVipService", new ManagerCallBack<String>(){
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
				// params is the argument captured from requestData, so the id of the request being
				// answered picks how its reply is parsed.
				if(params.requestId == 1){
					appInfo = JSON.parseObject(responseBean.obj, AppInfo.class);
					handler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both ids get this listener in initListeners.
		switch (v.getId()) {
		case R.id.download_btn:
			downloadApp();
			break;
		case R.id.tv_left_title_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Records an analytics event, then sends the app's download address to the connected TV
	 * device, or opens the device-search dialog when there is none. The event is recorded before
	 * the appInfo check, so it also fires when nothing is sent.
	 */
	public void downloadApp(){
		//获取电视的ip地址
		MobclickAgent.onEvent(this, "down_load_app");
		String ip = AudioVedioPicList.getip();
		// Without the app's detail there is no address to send: nothing to download yet.
		if(appInfo == null){
			return;
		}
		// A null ip means no device is known, so the user is asked to find one first.
		if(ip != null){
			Toast.makeText(this, "下载中，请稍等。。。", Toast.LENGTH_LONG).show();
			//手机提交软件下载地址给电视
			String url = AudioVedioPicList.getUrl("customizationinstall");
			RequestParams params = new RequestParams();
			params.addBodyParameter("apkurl", appInfo.getSoftaddr());
			// The device answers in bare text, not in the server's JSON envelope.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String returnContent = responseInfo.result;
					// Only the three known replies "busy", "success" and "holdon" show a toast;
					// any other text shows nothing.
					if(returnContent.equals("busy")){
						Toast.makeText(AppDetailAct.this, "设备忙，请稍后重试！", Toast.LENGTH_SHORT).show();
					}else if(returnContent.equals("success")){
						Toast.makeText(AppDetailAct.this, "命令发送成功！", Toast.LENGTH_SHORT).show();
					}else if(returnContent.equals("holdon")){
						Toast.makeText(AppDetailAct.this, "正在安装，请稍候。。。。", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}else{
			SearchDeviceDialog sdd = new SearchDeviceDialog(AppDetailAct.this);
			sdd.showWindow();
		}
		
	}
	/**
	 * Runs when the progress dialog is cancelled, so a user who backs out of the wait is not left
	 * with the dialog on screen.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}

}
