/*
 * Shows a picture chosen on an earlier screen and lets the user add a Chinese and an English
 * subtitle line to it before moving on to publishing. onCreate runs in a fixed order: initParams
 * decodes the image file named by the "filepath" extra, then initViews sizes the preview to 16:9,
 * starts the subtitle request and shows the bitmap. A POST with action "1090" fills both labels
 * through the handler. Tapping the subtitle area opens SubActivity, whose result overwrites the
 * labels. "下一步" (Next) passes the file path and the current label texts to WXEntryActivity.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.SubBean;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.wxapi.WXEntryActivity;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;

public class SubMainAct extends BaseActivity implements DialogInterface.OnCancelListener{

    private int screenWidth = 0;
    /**
     * Height of the 16:9 preview, computed from the screen width in initViews.
     */
    private int cropHeight = 0;
    private FrameLayout img_layout;
    private ImageView pic_img;//作品
    private LinearLayout sub_layout;
    private TextView sub_chinese,sub_eng;
    private HttpUtils httpUtils;
    /**
     * Hold the last subtitle texts returned by SubActivity; the text sent onward is always read
     * from the labels, not from these fields.
     */
    private String chinese_sub_str="",eng_sub_str="";
    private RequestParams params=null;
    /**
     * Path from the launching intent; it is also forwarded unchanged to WXEntryActivity.
     */
    public String filepath="";
    public Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_sub_main_layout);
        // initParams has to run before initViews, because setImage inside initViews reads the
        // bitmap that initParams decodes.
        initParams();
        initViews();
        initListeners();
    }
    @Override
    protected void initViews() {
        super.initViews();
        iv_left_title.setVisibility(View.GONE);
        tv_center_title.setText("添加字幕");
        tv_right_title.setText("下一步");
        
        DisplayMetrics dm = new DisplayMetrics();        
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth = dm.widthPixels;
        // Integer division truncates before the multiply: a width of 1080 gives 1080/16 = 67, then
        // 67*9 = 603 rather than 607.5.
        cropHeight = (screenWidth/16)*9;
        img_layout = (FrameLayout) findViewById(R.id.img_layout);		
        // The frame and the image view both get the same width by cropHeight size, so the picture
        // fills a centred 16:9 box.
        RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(screenWidth, cropHeight);
        wp.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_layout.setLayoutParams(wp);

        pic_img = (ImageView) findViewById(R.id.pic_img);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, cropHeight);
        pic_img.setLayoutParams(layoutParams);
      
        sub_layout = (LinearLayout) findViewById(R.id.sub_layout);
        sub_chinese = (TextView) findViewById(R.id.sub_chinese);
        sub_eng     = (TextView) findViewById(R.id.sub_eng);	
        // httpUtils must exist before loadSub, because requestData sends through it.
        httpUtils = new HttpUtils();
        loadSub();
        setImage();
    }
    /**
     * Does nothing when the file could not be decoded or no path was passed, which leaves the
     * image view empty.
     */
    public void setImage(){
    	try {
    		if(bitmap !=null){
				try {
					pic_img.setImageBitmap(bitmap);
				} catch (Exception e) {
					CustomToast.show("所选图片不存在", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
    protected void initListeners() {
		super.initListeners();
		sub_layout.setOnClickListener(this);
		tv_right_title.setOnClickListener(this);
	}
    
    @Override
    protected void initParams() {
    	super.initParams();
    	try {
        	// A missing extras bundle throws here and is caught, so filepath stays ""; a bundle
        	// without the key gives null, and no bitmap is decoded.
        	filepath = getIntent().getExtras().getString("filepath");
        	if(filepath!=null){
        		bitmap  = BitmapFactory.decodeFile(filepath.replace("file://", ""));
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void loadSub(){
    	 // requestId 1 is the only id the success callback acts on.
    	 params = new RequestParams();
			params.requestId = 1;
			params.addBodyParameter("action", "1090");
			showProgressDialog(this);
			requestData(params);
     }

	public void requestData(RequestParams params) {
		try {
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://tvclient.example:8080/zhiKey/appController.do?enterVipService",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							removeProgressDialog();
							// The server's "success" flag is a string, so it is compared with
							// "true" rather than read as a boolean.
							ResponseBean responseBean = JSON.parseObject(responseInfo.result.toString(), ResponseBean.class);
							if ( responseBean != null) {
							 if(responseBean.success.equals("true")){
								 if(params.requestId==1){
									 try {
										 	if(responseBean.obj!=null){
										 		// The parsed SubBean is posted to the handler as
										 		// message 1, and the handler writes it into the two
										 		// labels.
										 		Message msg = new Message();
										 		msg.what = 1;
										 		msg.obj  = JSON.parseObject(responseBean.obj, SubBean.class);
										 		handler.sendMessage(msg);
										 	}	
										 } catch (Exception e) {
												e.printStackTrace();
										 }
								 }
							 }else{
								 // Only a response whose success is not "true" shows the toast; a
								 // network failure is only logged.
								 CustomToast.show("获取字幕失败", Toast.LENGTH_LONG);
							  }	
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							removeProgressDialog();
							Log.e("failed", msg);
						}
					});
		} catch (Exception e) {
			showProgressDialog(this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Created as a field with no Looper argument, so it binds to the looper of the thread that
	 * constructs the activity. Message 1 carries a SubBean.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SubBean subBean  = (SubBean) msg.obj;	
				sub_chinese.setText(subBean.chntitle);
			    sub_eng.setText(subBean.engtitle);
				break;
				default:
					break;
			}
		};
	};
    

	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sub_layout:
	    	// Request code 0 is the one onActivityResult checks before copying the returned
	    	// subtitles.
	    	startActivityForResult(new Intent(this, SubActivity.class), 0);
			break;
		case R.id.tv_right_title:
			Intent publishIntent = new Intent(this, WXEntryActivity.class);
		  	publishIntent.putExtra("filepath", filepath);
		  	// Both subtitles are read from the labels, so the text sent is either the server
		  	// default or the last value returned from SubActivity.
		  	publishIntent.putExtra("chinese_sub_str", sub_chinese.getText().toString().trim());
		  	publishIntent.putExtra("eng_sub_str", sub_eng.getText().toString().trim());
		  	startActivity(publishIntent);
			// Finishes so that going back from the publishing screen skips this one.
			finish();
			break;
		default:
			break;
		}
	}
	
      
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
          // resultCode is not checked: any non-null result for request 0 replaces both labels,
          // even with null strings.
          if(data != null){
        	 if(requestCode==0){
        		 chinese_sub_str = data.getExtras().getString("chinese_sub_str");
        		 eng_sub_str     = data.getExtras().getString("eng_sub_str");
        		 sub_chinese.setText(chinese_sub_str);
        		 sub_eng.setText(eng_sub_str);
        	    }	
          }
   }
	
}
