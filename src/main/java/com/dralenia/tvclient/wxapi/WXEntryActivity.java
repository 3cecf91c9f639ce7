/*
 * Shows an image passed in by intent path, with Chinese and English subtitle lines, inside a 16:9
 * frame sized to the screen width, and loads the logged-in user's linkable devices into a
 * checkable list. Pressing the push button renders that frame to a timestamped JPEG, which a
 * background thread writes to external storage. The thread then posts message 4 to MyHandler,
 * which collects device ids and tags (every device when the public option is on, only checked ones
 * otherwise) and starts uploadImage. uploadImage fetches a push token, uploads the file, plays a
 * sound and sends an Easemob CMD message carrying the file key to each device tag. The static
 * handler, shareDialog and uploadDialog, plus listdl, isopen, sm and tempPath, are shared between
 * the UI callbacks, the save thread and MyHandler; WeChat requests and responses delivered through
 * IWXAPI end the activity.
 */
package com.dralenia.tvclient.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.testC;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.manager.UploadHeadManager;
import com.dralenia.tvclient.ui.adapter.ShareDevDigAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.ui.dialog.ShareDialog;
import com.dralenia.tvclient.ui.dialog.UploadPicsDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 接收到微信消息的一个中间页面
 * class WXEntryActivity.java
 *
 */

public class WXEntryActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler,AdapterView.OnItemClickListener {
	/** 微信分享 **/
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Decoded from the "filepath" extra; it stays null when the extra is missing or decoding
     * fails, and it is recycled in onDestroy.
     */
    private Bitmap bitmap;						//传过来的图片
    /**
     * Static so that MyHandler (message 2), uploadImage and onResp all reach the dialog built in
     * initViews; each initViews call replaces it.
     */
    private static ShareDialog shareDialog ;
    private FrameLayout bitmap_layout,device_list_layout;
    private LinearLayout sub_layout;
    private RelativeLayout top_layout;
    private TextView sub_chinese_tv,sub_eng_tv;
    private String chinese_sub_str,eng_sub_str;
    /**
     * 多处传递的传递的资源url
     */
    private String filePath;
    private MyProgressDialog progressDialog;
    private final String tag = WXEntryActivity.class.getSimpleName();
    /**
     * Static; rebuilt for every push in message 4 and then updated or dismissed by messages 1 to
     * 3.
     */
    private static UploadPicsDialog uploadDialog;
    private int screenWidth;
    /**
     * Replaced with a new manager on each push in message 4; it stays null until the first push,
     * which message 2 checks before showing the share dialog.
     */
    private UploadHeadManager sm;
    /**
     * Public static so the save thread and the SDK callbacks can post to it; created in initViews
     * on the main thread, so its messages are handled there.
     */
    public static MyHandler handler;
    /**
     * Holds the path of the last captured JPEG; onClick deletes that file before making a new
     * capture.
     */
    private String tempPath = "";
    private TextView no_device_tv;
    /**
     * Filled from the device request, flagged through isChecked by onItemClick, and read by
     * message 4 to choose the targets.
     */
    private List<DeviceLong> listdl;
    private ShareDevDigAdapter ldevconAda;
    private ListView listvdl;
    private Context ctx;
    private RequestParams requestParams;
    
    //推送结果消息
    private static final int PUSH_SUCCESS = 6;
    /**
     * These what-codes come from the Easemob send callback; their values differ from codes 1 to 5,
     * so each has its own case in MyHandler.
     */
    private static final int PUSH_FAILED =7;
    
    private RadioGroup group;
    private RadioButton public_tv, no_public_tv;
    /**
     * True while the public radio button is chosen, meaning push to every listed device; false
     * limits the push to checked devices.
     */
    boolean isopen = true;
    
    private ImageView ivMain;
    private Bitmap bmp;
    /**
     * Set by loadImage to the 16:9 height for the screen width, and used as the capture height in
     * getViewBitmap.
     */
    private int cropHeight = 0;

	/**
	 * Rebuilt on each device request to carry the user id as the JSON "param" body value.
	 */
	private JSONObject mJson = null;
	/**
	 * Both buffers are recreated on every message 4 before ids and tags are appended.
	 */
	private StringBuffer devicesIds = null;
	private StringBuffer divicesTags = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadIntentData must run before initViews, because initViews copies the subtitle strings
		// into their TextViews; ininData runs last because ivMain is only found in initViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);
		loadIntentData();
		this.initViews();
		this.initListeners();
		this.ininData();
	}

	@Override
	public void initViews() {
		super.initViews();
		// Kept for the adapter and for toasts raised inside network callbacks.
		ctx = this;
        tv_center_title.setText("推送");
        tv_center_title.setVisibility(View.VISIBLE);
        iv_left_title.setVisibility(View.VISIBLE);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setBackgroundResource(R.drawable.tvpush);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        bitmap_layout = (FrameLayout) findViewById(R.id.bitmap_layout);
        sub_layout = (LinearLayout) findViewById(R.id.sub_layout);
        sub_chinese_tv = (TextView) findViewById(R.id.sub_chinese_tv);
        sub_chinese_tv.setText(chinese_sub_str);
        sub_eng_tv = (TextView) findViewById(R.id.sub_eng_tv);
        sub_eng_tv.setText(eng_sub_str);
        
        device_list_layout = (FrameLayout) findViewById(R.id.device_list_layout);
        
    	ivMain = (ImageView) findViewById(R.id.showimage_ivPic);
    	no_device_tv = (TextView) findViewById(R.id.no_device_tv);
    	listvdl = (ListView) findViewById(R.id.connecting_device_list);
		listdl = new ArrayList<DeviceLong>();
		ldevconAda = new ShareDevDigAdapter(ctx,listdl);
		listvdl.setAdapter(ldevconAda);
		listvdl.setOnItemClickListener(this);
		group = (RadioGroup) findViewById(R.id.group);
    	// Needs top_layout, bitmap_layout and ivMain, which are all looked up above.
    	loadImage();
    	
        // 通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        // The dialog gets api for sharing; uploadImage gives it the file key once an upload
        // succeeds.
        shareDialog = new ShareDialog(this,api);
        // A back press while the dialog is open closes both the dialog and the activity; any other
        // key returns false and is left to the dialog.
        shareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if(keyCode==KeyEvent.KEYCODE_BACK)
				{
					shareDialog.dismiss();
					finish();
					result = true;
				}
				return result;
			}
		});
        
        // If the launching intent carries a WeChat request or response, onReq or onResp runs now
        // and may finish the activity.
        api.handleIntent(getIntent(), this);
        progressDialog = new MyProgressDialog(this);
		handler = new MyHandler(this);
        loadLongDevice();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    public void initListeners() {
    	super.initListeners();
    	tv_right_title.setOnClickListener(this);
    	iv_left_title.setOnClickListener(this);
    	// Choosing public hides the device list and sets isopen, so message 4 uses all devices;
    	// choosing the other button shows the list so devices can be checked.
    	group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.public_tv:
					device_list_layout.setVisibility(View.GONE);
					isopen = true;
					break;
				case R.id.no_public_tv:
					device_list_layout.setVisibility(View.VISIBLE);
					isopen = false;
					break;

				default:
					break;
				}

			}
		});
    }
    /**
     * 按屏幕宽度把图片区域设为16:9大小
     */
	@SuppressWarnings("deprecation")
	private void loadImage (){
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        // Integer division runs before the multiplication: a width of 1080 gives 1080/16 = 67,
        // then 67*9 = 603 rather than 607.5.
        cropHeight = screenWidth/16*9;
		// The same width and height are applied to top_layout, bitmap_layout and ivMain, so all
		// three match the captured size.
		RelativeLayout.LayoutParams wpr = new RelativeLayout.LayoutParams(screenWidth, screenWidth/16*9);
		wpr.addRule(RelativeLayout.CENTER_IN_PARENT);
		top_layout.setLayoutParams(wpr);

		RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(screenWidth, screenWidth/16*9);
		wp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bitmap_layout.setLayoutParams(wp);

		FrameLayout.LayoutParams wmParams = new FrameLayout.LayoutParams(screenWidth, screenWidth/16*9);

		ivMain.setLayoutParams(wmParams);
	}
	/**
	 * 获取从其他activity中传递的信息
	 */
	private void loadIntentData()
	{
		try {
			
			filePath = this.getIntent().getExtras().getString("filepath");	
			if(filePath!=null){
				bitmap = BitmapFactory.decodeFile(filePath.replace("file://",""));
			}
			chinese_sub_str = this.getIntent().getExtras().getString("chinese_sub_str");
			eng_sub_str = this.getIntent().getExtras().getString("eng_sub_str");
		} catch (Exception e) {
		}
	}
	/**
	 * 请求可以连接的设备
	 */
    public void loadLongDevice() {
		// Without a logged-in account, only a toast appears and the device list stays empty.
		Account account = TvClientApplication.getInstanse().getmAccount();
		if(account!=null)
		{
	        requestParams = new RequestParams();
	        requestParams.addBodyParameter("userId",account.getId());
	        // requestId 2 is how requestData recognises the reply as the device list.
	        requestParams.requestId = 2;
			mJson = new JSONObject();
			mJson.put("id", account.getId());
			
			requestParams.addBodyParameter("action","1060");
			requestParams.addBodyParameter("param",mJson.toJSONString());
			requestData(requestParams, "http://push.example:8080/service/appController.do?enterVipService");
		}
		else
		{
			Tool.showToast(this, "请先登录");
		}
	}
    /**
	 * 请求访问app的接口
	 * @param params
	 * @param url
	 */
	public void requestData(final RequestParams params, String url) {
		// The callback removes the progress dialog and parses the body into a ResponseBean; only
		// requestId 2 is handled, by parsing its obj field as a DeviceLong array. Entries are
		// appended, so a second call adds to the devices already listed.
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {

					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						removeProgressDialog();
						ResponseBean responseBean = JSON.parseObject(returnContent,ResponseBean.class);
						if(params.requestId == 2)
						{
							listdl.addAll(JSON.parseArray(responseBean.obj,DeviceLong.class));
							// The no-device label is shown only when the list is still empty after
							// the append; nothing here hides it again.
							if(listdl.size() == 0)
							{
								no_device_tv.setVisibility(View.VISIBLE);
							}
							ldevconAda.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						// A failed request also shows the no-device label.
						no_device_tv.setVisibility(View.VISIBLE);
						removeProgressDialog();
					}

				});
	}
	/**
	 * 显示传入的图片
	 */
	private void ininData() {
		try {
			if (bitmap != null) {
				Log.d(tag, "图片存在");
				try
				{
					ivMain.setImageBitmap(bitmap);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both bitmaps are recycled when the screen closes; bmp also goes through compressImage,
		// which recycles it after saving.
		if (bitmap != null) {
			bitmap.recycle();
		}
		if(bmp!= null)
		{
			bmp.recycle();
		}
		System.gc();
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_left_title:
			finish();
			break;
		case R.id.tv_right_title:
			// Removes the file from the previous capture before getViewBitmap writes a new one.
			File f = new File(tempPath);
			if (f.exists()) {
				f.delete();
			}
			getViewBitmap(bitmap_layout);
			break;

		default:
			break;
		}
	}
	/**
	 * 上传图片
	 * @param path
	 */
	public void uploadImage(final String path,String ids,final String tags) {
		// Two steps: getPushToken receives isopen, the comma-joined device ids and the
		// application's devicelbs, then uploadToserver sends the file with the returned token. A
		// token failure dismisses the progress dialog, posts message 3 and shows a toast; the
		// upload callback overrides only onSuccess.
		sm.getPushToken(isopen,ids,TvClientApplication.getInstanse().devicelbs,new ManagerCallBack<testC>() {
					@Override
					public void onSuccess(testC test) {
						super.onSuccess(test);
						sm.uploadToserver(path, test,new ManagerCallBack<String>(){
								@Override
								public void onSuccess(String returnContent) {
									super.onSuccess(returnContent);
									handler.sendEmptyMessage(5);
									// The tags arrive without the trailing comma, so "a,b" yields
									// two CMD messages, one for each tag.
									String[] temps = tags.split(",");
									for(int i=0;i<temps.length;i++)
									{
										sendCMDMsg(temps[i],0,returnContent);
									}
									shareDialog.setFilekey(returnContent);
								}
						});
					}
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						progressDialog.dismiss();
						handler.sendEmptyMessage(3);
						Tool.showToast(ctx, "推送失败");
					}
		});
	}
	
	/**
	 * Addresses a CMD message to one device tag and attaches the sender's name, head image and
	 * phone, so getmAccount must not return null here. The result is posted to handler as
	 * PUSH_SUCCESS or PUSH_FAILED, which moves the UI work onto the main thread.
	 */
	public void sendCMDMsg(String tag,int type,String fileKey) {
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String action = "com.easemob.sdk.push";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(tag);
		Account account = TvClientApplication.mInstance.getmAccount();
		// An empty dearname falls back to the phone number, and an empty headimg is sent as an
		// empty string.
		cmdMsg.setAttribute("dearname", StringUtil.isEmpty(account.getDearname())?account.getPhone():account.getDearname());
		cmdMsg.setAttribute("headimg", StringUtil.isEmpty(account.getHeadimg())?"":account.getHeadimg());
		cmdMsg.setAttribute("phone", account.getPhone());
		cmdMsg.setAttribute("groupid", "");
		// Only type 0 adds the "type" value "2", the file key and the send time; other types send
		// just the sender attributes.
		if(type==0){//图片
			cmdMsg.setAttribute("type", "2");
			cmdMsg.setAttribute("filekey", fileKey);
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        	cmdMsg.setAttribute("time", format1.format(System.currentTimeMillis()));
		}
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(PUSH_SUCCESS);		//推送成功
			}
			@Override
			public void onError(int code, String error) {
				handler.sendEmptyMessage(PUSH_FAILED);		//推送失败
			}
			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
	
	
	/**
	 * 处理上传与推送过程的Handler
	 *
	 */
	public class MyHandler extends Handler {
		private WeakReference<WXEntryActivity> mOuter;

		public MyHandler(WXEntryActivity activity) {
			mOuter = new WeakReference<WXEntryActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			WXEntryActivity activity = mOuter.get();
			// Case 1 passes arg1 to the upload dialog; 2 closes it and shows the share dialog; 3
			// reports failure; 4 starts a push from a saved file path; 5 plays the sound; 6 and 7
			// report the CMD send result.
			switch (msg.what) {
			case 1:
				if (uploadDialog != null) {
					uploadDialog.updateDialog(msg.arg1);
				}
				break;
			case 2:
				if (uploadDialog != null) {
					if (uploadDialog.isShowing()) {
						uploadDialog.dismiss();
					}
				}
				// The share dialog opens only if it is not already showing, a manager exists and
				// that manager's isCancelled flag is false.
				if (shareDialog != null && !shareDialog.isShowing() && sm!=null && !sm.isCancelled) {
					shareDialog.show();
				}
				break;
			case 3:
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				CustomToast.show("推送失败!", Toast.LENGTH_LONG);
				break;
			case 4:
				// obj is the saved JPEG path, put there by the save thread in getViewBitmap.
				final String path = msg.obj.toString();
				devicesIds  = new StringBuffer(); 
				divicesTags = new StringBuffer();
				// Each id and tag is followed by a comma: devices with ids 3 and 8 give "3,8,",
				// which is trimmed to "3,8" before uploadImage is called.
				if(isopen)
				{
					for(DeviceLong dl:listdl)
					{
						devicesIds.append(dl.getId());
						devicesIds.append(",");
						divicesTags.append(dl.getTag());
						divicesTags.append(",");
					}
				}
				else
				{
					for(DeviceLong dl:listdl)
					{
						if(dl.isChecked)
						{
							devicesIds.append(dl.getId());
							devicesIds.append(",");
							divicesTags.append(dl.getTag());
							divicesTags.append(",");
						}
					}
				}
				final String tempIds  = devicesIds.toString();
				final String tempTags = divicesTags.toString();
				// The buffer is empty when there are no devices, or when none are checked while
				// isopen is false; in that case a toast asks the user to choose a device and
				// nothing is uploaded.
				if(StringUtil.isNotEmpty(tempIds))
				{
					// Each push gets a new manager and upload dialog, and the dialog is given that
					// manager.
					sm = new UploadHeadManager(); 
					uploadDialog = new UploadPicsDialog(WXEntryActivity.this, sm);
					if(!uploadDialog.isShowing())
					{
						uploadDialog.showWindow();
					}
					// 去掉末尾多余的逗号
					uploadImage(path,tempIds.substring(0,tempIds.length()-1),tempTags.substring(0, tempTags.length()-1));
				}
				else
				{
					CustomToast.show("请选择设备", Toast.LENGTH_LONG);
				}
				break;
			case 5:
				try {
					playAudio();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PUSH_SUCCESS:
				progressDialog.dismiss();
				CustomToast.show("推送成功！", Toast.LENGTH_SHORT);
				break;
			case PUSH_FAILED:
				progressDialog.dismiss();
				CustomToast.show("推送失败！", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 上传图片成功后播放提示音
	 * @throws Exception 
	 */
	private void playAudio() throws Exception {
		// MediaPlayer.create returns null if the player cannot be made; the resulting exception is
		// caught by the try in message 5. The completion listener releases the player after one
		// play.
		MediaPlayer player = MediaPlayer.create(this,R.raw.push);
	    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mp) {
	            mp.release();
	        }

	    });
	    player.start();
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it, and it is handed to the
		// WeChat API just as in initViews.
		setIntent(intent);
		api.handleIntent(intent, this);

	}

    @Override
	public void onReq(BaseReq req) {
		// Both handled request types simply close the screen; other request types are ignored.
		switch (req.getType()) {
		case 3: // 从微信获取消息
			finish();
			break;
		case 4: // 微信展示消息
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享结果
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat error code to a message resource, with unlisted codes treated as
		// unknown, then closes the share dialog and the activity before showing the toast.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		shareDialog.dismiss();
		finish();
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
    /**
     * 获取布局的bitmap
     *
     * @param view
     */
    public void getViewBitmap(View view) {
    	// Builds a screen-width by cropHeight canvas, places a subtitle-sized bitmap at its bottom
    	// and then draws the given layout over it. The result is saved as a timestamped JPEG by a
    	// background thread, which posts the file path to handler as message 4.
    	bmp = Bitmap.createBitmap(screenWidth, cropHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint photoPaint = new Paint();
		photoPaint.setAntiAlias(true);
		photoPaint.setDither(true);
		Matrix m = new Matrix();
		canvas.drawBitmap(bmp, m, photoPaint);

		// sub_layout must already be laid out: Bitmap.createBitmap rejects a width or height of
		// zero.
		Bitmap subBmp = Bitmap.createBitmap(sub_layout.getWidth(), sub_layout.getHeight(), Bitmap.Config.ARGB_8888);
		Rect subSrc = new Rect(0, 0, sub_layout.getWidth(), sub_layout.getHeight());
		// With cropHeight 603 and a 100-pixel subtitle bar, the destination covers rows 503 to 603
		// at the bottom of the frame.
		Rect subDst = new Rect(0, cropHeight-sub_layout.getHeight(), sub_layout.getWidth(), cropHeight);
		canvas.drawBitmap(subBmp, subSrc, subDst, photoPaint);
		// The layout draws from the canvas origin, and anything beyond screenWidth by cropHeight
		// falls outside the bitmap.
		view.draw(canvas);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		File file = new File(Environment
				.getExternalStoragePublicDirectory("image_crop_sample"), "");

		// mkdir creates only this last directory, not any missing parents.
		if (!file.exists()) {
			file.mkdir();
		}
		// The name has one-second resolution, so two captures within the same second get the same
		// file name.
		final File bitmapFile = new File(file, "IMG_"
				+ new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(
						Calendar.getInstance().getTime()) + ".jpg");
		tempPath = bitmapFile.getAbsolutePath();
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(bitmapFile);

					// compressImage closes fos and recycles bmp itself, so the close in the
					// finally block runs on a stream that is already closed.
					compressImage(bmp, fos);
					// 通知图库更新
					MediaScannerConnection.scanFile(WXEntryActivity.this,
							new String[] { bitmapFile.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path,
										Uri uri) {
								}
							});
					// Sends the path to the main thread, where device selection and the upload
					// start.
					Message msg = new Message();
					msg.what = 4;
					msg.obj = tempPath;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// subBmp is needed only for the drawing done on the main thread before this
					// thread starts, so it can be freed once the file is written.
					if(subBmp != null)
					{
						subBmp.recycle();
					}
				}
				// Nothing is posted to this thread's looper, so it is quit first: loop() then returns
				// at once and the thread ends instead of waiting forever.
				Looper.myLooper().quit();
				Looper.loop();
			}

		}.start();
	}

	/**
	 * 压缩图片到指定文件
	 * 
	 * @param image
	 *            目标图片
	 * @param os
	 *            输出流
	 */
	private void compressImage(Bitmap image, FileOutputStream os) {
		// Encodes the image as JPEG at quality 100 into memory and copies the bytes to os; the
		// finally block always recycles the image and closes os, so the caller must not use either
		// one afterwards.
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.writeTo(os);
			baos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (image != null) {
				image.recycle();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the tapped device's flag; the flags decide the targets only while isopen is false.
		if(listdl.get(position).isChecked)
		{
			listdl.get(position).isChecked = false;
		}
		else
		{
			listdl.get(position).isChecked = true;
		}
		ldevconAda.notifyDataSetChanged();
	}
	
	
}
