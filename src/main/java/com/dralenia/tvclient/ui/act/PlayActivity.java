/*
 * A screen that shows a video web page in a visible WebView and loads the same address in a hidden
 * WebView, which scrapes the page's video source, title and first image. Once all three answers
 * have arrived, the hidden view's callbacks save a VideoRecent row and enable the push button.
 * That button either plays the scraped source on the selected UPnP device or, in chat mode, posts
 * the saved image and video to the server and returns the record to the caller. Link clicks in the
 * visible view are kept in a URL list, which the back key walks backwards through.
 */
package com.dralenia.tvclient.ui.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.PushTodevice;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.db.sqlite.Selector;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 点播 播放
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = PlayActivity.class.getSimpleName();
	/**
	 * The visible browser the user navigates in.
	 */
	private WebView vbBrowser;
	/**
	 * A hidden copy of the browser, always pointed at the same address as the visible one. Only
	 * this view has the JavaScript bridge that reports the scraped values.
	 */
	private WebView wvTemp;
	/**
	 * Back stack of link addresses opened in the visible browser. The starting url is never added,
	 * so the list only grows once a link is clicked.
	 */
	private List<String> openedUrl = new ArrayList<String>();
	private ImageView ivControl;
	private TextView tvPush, tvControl;
	public String url;
	public String weburl;
	/**
	 * Video source scraped for the current page. It is empty or null while a page loads and set by
	 * the first bridge answer.
	 */
	private String pushUrl;
	/**
	 * Set once a device push has been started; the control icon refuses to open the controller
	 * until then.
	 */
	private boolean isPush = false;
	LinearLayout ivBack;
	DbUtils dbUtils;
	private String groupid;
	/**
	 * Position in the three-step bridge sequence: 0 expects the video source, 1 the title and 2
	 * the image. After the image it wraps back to 0.
	 */
	private int isPushUrl=0;
	/**
	 * Written on the UI thread in the page callbacks and read on the bridge thread, hence
	 * volatile. It stops bridge calls from being handled unless the scraping script was injected
	 * for the current page.
	 */
	private volatile boolean sourceRequested = false;
	/**
	 * Holds the scraped title between the second and third bridge answers.
	 */
	HashMap<String, String> haVideo = new HashMap<String, String>();
	VideoRecent vr = null;
	String chatorprogram="";//判断是从群聊跳转过来的还是从电视台
	private ProgressBar pbLoading;
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		getIntentAgrs(getIntent());
		initView();

	}

	/**
	 * 初始化，控件
	 */
	private void initView() {
		dbUtils = DbUtils.create(this);
		ivBack = (LinearLayout) findViewById(R.id.play_ivBack);
		ivControl = (ImageView) findViewById(R.id.paly_ivControl);
		tvControl = (TextView) findViewById(R.id.play_tvControl);
		vbBrowser = (WebView) findViewById(R.id.vbBrowser);
		WebSettings webSettings = vbBrowser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLoadsImagesAutomatically(true);
		vbBrowser.loadUrl(url);// 网页
		// The visible browser's client loads every clicked link itself, records it in the back
		// stack and mirrors it into the hidden view. Clearing pushUrl first keeps the old page's
		// source from being pushed while the new page is scraped.
		vbBrowser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					view.loadUrl(url);
					openedUrl.add(url);
					if (wvTemp != null) {
						pushUrl = null;
						wvTemp.loadUrl(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Remembered as the page address saved with the record outside chat mode, and as
				// the back-navigation target.
				weburl=url;
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		wvTemp = (WebView) findViewById(R.id.wvTemp);
		WebSettings wvTempSettings = wvTemp.getSettings();
		wvTempSettings.setJavaScriptEnabled(true);
		wvTempSettings.setBlockNetworkImage(false);
		wvTempSettings.setLoadsImagesAutomatically(false);
		// A fixed mobile user agent for the hidden view, so the site serves the page layout whose
		// video element id the injected script looks for.
		wvTempSettings
				.setUserAgentString("Mozilla/5.0 (iPod touch; CPU iPhone OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
		// Exposes InJavaScriptLocalObj to page scripts under the name the injected javascript:
		// calls use.
		wvTemp.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		wvTemp.setWebViewClient(new MyWebViewClient());
		wvTemp.loadUrl(url);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvPush = (TextView) findViewById(R.id.activity_play_tvpush);
		tvPush.setOnClickListener(this);
		// The push button stays disabled and grey until the bridge has delivered the image answer
		// for the current page.
		tvPush.setClickable(false);
		tvPush.setTextColor(Color.GRAY);
		// In chat mode the button pushes to the server rather than to a device, so the
		// device-control link is hidden.
		if(chatorprogram.equals("chat")){
			tvPush.setText("推送到电视");
			tvControl.setVisibility(View.GONE);
		}else{
			tvControl.setVisibility(View.VISIBLE);
		}
		ivControl.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvControl.setOnClickListener(this);
	}

	/**
	 * 获取意图传递参数
	 * 
	 * @param intent
	 */
	private void getIntentAgrs(Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("httpUrl");
			Bundle data=intent.getExtras();
			// Both extras are optional. Without chatorprogram the mode stays the empty string,
			// which is treated as non-chat.
			if(data.containsKey("groupid")){
				groupid= data.getString("groupid");
			}
			if(data.containsKey("chatorprogram")){
				chatorprogram=intent.getStringExtra("chatorprogram");
			}
		}
		Log.d(tag, "网页地址：" + url);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only refreshes the fields; the browsers are not reloaded with the new url here.
		getIntentAgrs(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The WebView's onResume is called through reflection, so any failure, such as a
			// missing method, is only logged.
			vbBrowser.getClass().getMethod("onResume").invoke(vbBrowser,
					(Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			vbBrowser.getClass().getMethod("onPause").invoke(vbBrowser,
					(Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back walks the stack. For example, with [A, B, C] both views load B and C is
			// removed, leaving [A, B]. The next back loads A and leaves [A], and the one after
			// that finishes the activity.
			if (openedUrl != null && openedUrl.size() > 0) {
				if (openedUrl.size() <= 1) {
					Log.d(tag, "finish()_+" + openedUrl.size());
					finish();
				} else {
					vbBrowser.removeAllViews();
					int size = openedUrl.size();
					Log.d(tag, "goBack()1_+" + size);
					vbBrowser.loadUrl(openedUrl.get(size - 2));
					weburl = openedUrl.get(size - 2);
					if (wvTemp != null) {
						pushUrl = null;
						wvTemp.loadUrl(openedUrl.get(size - 2));
					}
					openedUrl.remove(size - 1);
					Log.d(tag, "goBack()2_+" + openedUrl.size());
					// Returning false here, unlike the true at the end, leaves the back event
					// unconsumed after navigating.
					return false;
				}
			} else {
				// With no clicked links yet, both browsers are destroyed before finishing.
				goBack();
			}
		}
		/** 调节音量 */
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.d(tag, "增加音量");
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.d(tag, "减小音量");
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		// Every other key, including volume keys after they have adjusted the music stream, is
		// consumed here.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_ivBack:
			finish();
			break;
		case R.id.activity_play_tvpush:
			Device device = AudioVedioPicList.getDevice();
			// Chat mode posts the record saved by the bridge. It therefore relies on vr having
			// been set, which happens in the same bridge step that enables this button.
			if(chatorprogram.equals("chat")){
				RequestParams params = new RequestParams();
				params.addBodyParameter("groupid",groupid);
				params.addBodyParameter("userid",
						TvClientApplication.mInstance.getmAccount().getId());
				params.addBodyParameter("resourceType","1");
				params.addBodyParameter("videoimg", vr.getImg());
				params.addBodyParameter("videourl", vr.getVideo());
				pushToService(params,HttpApi.getUrl("shareimgController/saveshareimg.do"));
			}else{
			// Without a selected device the search dialog is shown instead, and nothing is pushed.
			if(device !=null){
				if (pushUrl != null && !"".equals(pushUrl)) {
					Toast.makeText(this, "推送中，请稍等。。。", Toast.LENGTH_SHORT).show();
					Log.d(tag, "推荐链接：" + pushUrl);
					PushTodevice ptd = new PushTodevice();
					ptd.play(pushUrl, device);
					this.isPush = true;
				} else {
					Toast.makeText(this, "推送链接未准备就绪！", Toast.LENGTH_SHORT).show();
				}
			}else{
				SearchDeviceDialog sdd = new SearchDeviceDialog(this);
				sdd.showWindow();
				return;
			}
		}
			break;
		case R.id.play_tvControl:
			if(AudioVedioPicList.getDevice()!=null){
				Intent intent = new Intent(getApplicationContext(),
						PlayControlActivity.class);
				startActivity(intent);
			}else{
				Tool.showToast(this, "请先连接设备");
			}
			break;
		case R.id.paly_ivControl:
			// Opening the controller needs both a scraped source and an earlier successful push
			// start.
			if (pushUrl != null && !"".equals(pushUrl)) {
				if (!isPush) {
					Toast.makeText(this, "请先推送！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this,
							PlayControlActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, "推送链接未准备就绪！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	public void pushToService(RequestParams params, String url){
		// On success the saved record is handed back to the caller as "videoinfo" with RESULT_OK,
		// and the screen closes. On failure the server message is shown and the screen stays open.
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				Intent intent=new Intent();
				Bundle bundle =new Bundle();  
				bundle.putSerializable("videoinfo",vr); 
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			public void onFailure(String msg) {
				super.onFailure(msg);
				Tool.showToast(PlayActivity.this, msg);
			}
		});
	}

	/**
	 * Stops and destroys both browsers before finishing, so neither keeps loading after the screen
	 * is gone.
	 */
	private void goBack() {
		if (wvTemp != null) {
			wvTemp.stopLoading();
			wvTemp.clearHistory();
			wvTemp.destroy();
		}
		if (vbBrowser != null) {
			vbBrowser.stopLoading();
			vbBrowser.clearHistory();
			vbBrowser.destroy();
		}
		finish();
	}

	/**
	 * Bridge object called from injected page script. Its methods run on the WebView's JavaScript
	 * thread, not the UI thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) throws DbException {
			Log.d(tag, "获取推送地址 = " + html);
			if (!sourceRequested) {
				return;
			}
			if (html != null && !"".equals(html)) {
				// Step 0 keeps the video source as pushUrl. Step 1 stores the title, and step 2
				// uses the image address to find or create the VideoRecent row.
				if (isPushUrl==0) {
					pushUrl = html;
					haVideo.put("videoUrl", weburl);
					isPushUrl=isPushUrl+1;
				} else {
					if (isPushUrl==2) {
						// An existing row whose img equals the scraped image is reused, so
						// revisiting a video updates its dates instead of adding a duplicate.
						List<VideoRecent> listvr = dbUtils.findAll(Selector.from(VideoRecent.class)
								.where("img", "=", html));
						if (listvr != null && listvr.size() > 0) {
							vr = listvr.get(0);
						} else {
							Log.d(tag, "没有有数据insert");
							vr = new VideoRecent();
						}
						vr.setDate(new Date());
						vr.setTitle(haVideo.get("title"));
						vr.setImg(html);
						if(chatorprogram.equals("chat")){
							vr.setVideo(pushUrl);
						}else{
							// Outside chat mode the page address is stored, falling back to the
							// starting url when no link has been clicked.
							vr.setVideo(weburl != null ? weburl : url);
						}
						vr.setLastPalyDate(new Date());
						dbUtils.saveOrUpdate(vr);
						isPushUrl=0;
						// View changes must happen on the UI thread, so enabling the button is
						// posted there from the bridge thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Log.d(tag, "页面加载完成");
								tvPush.setClickable(true);
								tvPush.setTextColor(getResources().getColor(
										R.color.main_color_red));
							}
						});	
					}else{
						haVideo.put("title", html);
						isPushUrl=isPushUrl+1;
					}
				}
			} else {
				// An answer the page lacks still takes its place in the sequence.
				isPushUrl=isPushUrl+1;
			}
			Log.d(tag, "数据"+isPushUrl);

		}

		@JavascriptInterface
		public void alert(String s) {
			Log.d(tag, "s = " + s);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true means this client, not the WebView, decides the load, and it always
			// loads the link in the hidden view itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Clearing the flag first drops any bridge answers still arriving from the previous
			// page.
			sourceRequested = false;
			super.onPageStarted(view, url, favicon);
			pbLoading.setVisibility(View.VISIBLE);
			Log.d(tag, "页面开始加载");
			tvPush.setClickable(false);
			tvPush.setTextColor(Color.GRAY);
			// Resetting the source and the step counter makes the next page's three answers start
			// again at step 0.
			pushUrl = "";
			isPushUrl = 0;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pbLoading.setVisibility(View.GONE);
			// Scraping is only attempted on hosts containing the fixed domain fragment, and a null
			// url skips it.
			String host = url != null ? Uri.parse(url).getHost() : null;
			if (host != null && host.contains(".youku.")) {
				sourceRequested = true;
				// Three scripts run in this order, and showSource relies on that order: the video
				// element's src (or null), the page title, then the first image's src.
				view.loadUrl("javascript:var v=document.getElementById('youku-html5player-video');window.local_obj.showSource(v?v.getAttribute('src'):null);");
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('title')[0].innerHTML);");
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName(\"IMG\")[0].src);");
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error only hides the spinner, so the push button stays disabled for that
			// page.
			pbLoading.setVisibility(View.GONE);
		}
		
	}
}
