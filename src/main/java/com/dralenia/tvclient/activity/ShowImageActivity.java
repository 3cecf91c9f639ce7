/*
 * Shows a pushed image full screen and overlays messages from the same group on it. Text items
 * scroll across the screen, while voice items are downloaded and played one at a time. The image
 * and group come from a PushHistoryBean in the intent; the image is either displayed directly from
 * its filekey or resolved to a URL by an HTTP request. Messages posted to the static handler drive
 * the overlays: what 1 carries a TanmuBean for text, 2 an EMMessage for voice, and 3 closes the
 * activity. Voice items wait in tanMuBeans, and isVoicePlaying keeps a single download-and-play
 * cycle running, with each completion starting the next.
 */
package com.dralenia.tvclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.PushHistoryBean;
import com.dralenia.tvclient.bean.ResponseBean;
import com.dralenia.tvclient.bean.TanmuBean;
import com.dralenia.tvclient.face.EmojiParser;
import com.dralenia.tvclient.face.ParseEmojiMsgUtil;
import com.dralenia.tvclient.utils.AnimationHelper;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest.HttpMethod;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class ShowImageActivity extends Activity {
	private static String TAG = "ShowImageActivity";
	private static final int IMAGE = 0;
	/**
	 * This is reassigned in initViews, so it points at the most recently created instance.
	 */
	public static MyHandler handler;
	private static final int HEADIMAGE = 1;
	private ImageView voiceIconView;
	ImageView iv;
	String url = null;
	/**
	 * This is a FIFO queue of voice items waiting their turn. The handler fills it, and both the
	 * handler and the completion callback drain it.
	 */
	private LinkedList<TanmuBean> tanMuBeans = new LinkedList<TanmuBean>();	
	private RelativeLayout danmu_layout, danmu_voice_layout;
	/**
	 * This stays 0 until the layout has a measured height; it is then set once.
	 */
	private int linesCount;
	private CircleImageView head;
	private TextView user_name, user_date;	
	public String fileKey = ""; 
	private String groupId = "";
	private static Set<Integer> existMarginValues = new HashSet<Integer>();
	/**
	 * 0 means not yet measured, so it is recomputed on each call until the layout has a height.
	 */
	private int validHeightSpace;
	/**
	 * This is true between onResume and onStop of any instance.
	 */
	public static boolean isFront = false;
	PushHistoryBean phBean;
	EMMessage emMessage;
	VoiceMessageBody voiceBody;
	MediaPlayer mediaPlayer = null;
	private AnimationDrawable voiceAnimation = null;
	/**
	 * volatile because the download thread clears it while the main thread reads it.
	 */
	private volatile boolean isVoicePlaying = false;
	private final int DANMU_VOICE_DOWNLOAD_COMPLETE = 4;
	/**
	 * One fixed file is reused for every voice item, which is why playback is serialized.
	 */
	private String danmuVoicePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_activity_layout);
		initViews();
		showImage();
		danmuVoicePath = getApplicationContext().getFilesDir()
				.getAbsolutePath()
				+ "danmu_voice.amr";

	}

	private void initViews() {
		iv = (ImageView) findViewById(R.id.show_image);
		handler = new MyHandler();
		danmu_layout = (RelativeLayout) findViewById(R.id.danmu_layout);
		danmu_voice_layout = (RelativeLayout) findViewById(R.id.danmu_voice_layout);
		user_date = (TextView) findViewById(R.id.user_date);
		user_name = (TextView) findViewById(R.id.user_name);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "xxx  onNewIntent");
		// Without setIntent, getIntent would still return the first intent and showImage would
		// show the old image.
		setIntent(intent);
		showImage();
	}

	private void showImage() {
		// "fromLocal" displays the filekey directly as the image URL, and "fromHuanxin" resolves
		// it through a request. Any other value leaves the image unchanged but still updates the
		// name, date and groupId used to filter overlays.
		String where = getIntent().getExtras().getString("fromWhere");
		phBean = (PushHistoryBean) getIntent().getSerializableExtra("url");
		fileKey = phBean.filekey;
		groupId = phBean.groupId;
		if ("fromLocal".equals(where)) {
			if (phBean != null) {
				url = phBean.filekey;
			}
			TvClientApplication.getIns().display(url, iv,
					R.drawable.ui01_img2, null);
		} else if ("fromHuanxin".equals(where)) {
			String filekey = phBean.filekey;
			getImageByFileKey(filekey, IMAGE);
		}
		if (phBean != null) {
			user_name.setText(phBean.dearname);
			// A missing push time shows the label alone.
			if (phBean.push_time == null) {
				user_date.setText("发送于");
			} else {
				user_date.setText("发送于" + "   " + phBean.push_time);
			}
		}
	}

	/**
	 * The view is inflated now but added to the layout only when playVoice starts playback.
	 * voiceIconView and head are overwritten here, so showAnimation animates this item's icon.
	 */
	private void showVoiceDanmu(TanmuBean tanmuBean) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.danmu_voice_view, null);
		TextView user_name = (TextView) view
				.findViewById(R.id.danmu_voice_user_name);
		voiceIconView = (ImageView) view
				.findViewById(R.id.danmu_voice_imageview);
		head = (CircleImageView) view.findViewById(R.id.danmu_voice_head_image);
		TvClientApplication.getIns().display(tanmuBean.headimg, head,
				R.drawable.headpic, null);
		user_name.setText(tanmuBean.dearname);
		user_name.setMaxEms(5);
		user_name.setSingleLine();
		user_name.setEllipsize(TruncateAt.END);
		voiceBody = tanmuBean.voiceMessageBody;
		// Set before the download, so a voice arriving meanwhile is queued instead of downloading
		// into the same file.
		isVoicePlaying = true;
		// The download runs off the main thread. When done it posts DANMU_VOICE_DOWNLOAD_COMPLETE
		// with the view to the handler, which runs on the main thread that created it.
		new Thread() {

			public void run() {
				try {
					URL url = new URL(voiceBody.getRemoteUrl());
					InputStream is = url.openStream();
					FileOutputStream fops = new FileOutputStream(new File(
							danmuVoicePath));
					int hasRead = 0;
					byte[] buff = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((hasRead = is.read(buff)) > 0) {
						fops.write(buff, 0, hasRead);
					}
					Message msg = handler.obtainMessage();
					msg.what = DANMU_VOICE_DOWNLOAD_COMPLETE;
					msg.obj = view;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Clearing the flag lets the next voice message that arrives start its own
					// download.
					isVoicePlaying = false;
					Log.d(TAG, "xxx  url error");
				}
			}
		}.start();
	}

	/**
	 * Builds one scrolling text row at a random vertical slot and animates it. When the animation
	 * ends, the row is removed and its margin is taken out of existMarginValues.
	 */
	private void showTanmu(TanmuBean tanmuBean) {
		final View view = LayoutInflater.from(this).inflate(R.layout.guess_tucao_item, null);
		TextView user_name = (TextView) view.findViewById(R.id.tucao_user_name);
		final TextView textView = (TextView) view.findViewById(R.id.tucao_text);
		head = (CircleImageView) view.findViewById(R.id.tucao_head_image);
		TvClientApplication.getIns().display(tanmuBean.headimg, head, R.drawable.headpic, null);
		user_name.setText(tanmuBean.dearname);
		user_name.setMaxEms(5);
		user_name.setSingleLine();
		user_name.setEllipsize(TruncateAt.END);
		String unicode = EmojiParser.getInstance(this).parseEmoji(tanmuBean.getContent());
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(this, unicode);
		textView.setText(spannableString);
		textView.setSingleLine();
		textView.setEllipsize(TruncateAt.END);
		// This is the layout width minus its left padding. For example, a layout spanning 0 to
		// 1920 with 20 padding gives 1900.
		final int leftMargin = danmu_layout.getRight()
				- danmu_layout.getLeft() - danmu_layout.getPaddingLeft();
		int verticalMargin = getRandomTopMargin();
		// The margin is stored on the text view's tag so the end listener can recover it.
		textView.setTag(verticalMargin);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.topMargin = verticalMargin;
		view.setLayoutParams(params);
		Animation anim = AnimationHelper.createTranslateAnim(this, leftMargin,
				(0 - MDMUtils.mScreenWidth));
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				danmu_layout.removeView(view);
				int verticalMargin = Integer.parseInt(textView.getTag()
						.toString());
				existMarginValues.remove(verticalMargin);
			}
		});
		view.startAnimation(anim);
		danmu_layout.addView(view);
	}

	private int getRandomTopMargin() {
		// Usable height is the layout height minus top and bottom padding.
		if (validHeightSpace == 0) {
			validHeightSpace = danmu_layout.getBottom()
					- danmu_layout.getTop() - danmu_layout.getPaddingTop()
					- danmu_layout.getPaddingBottom();
		}
		int margin = 0;
		if (validHeightSpace > 0) {
			// 初始化最大行数
			if (linesCount == 0) {
				// The row count is the usable height divided by 60dp in pixels. For example, 1000
				// px at 150 px per row gives 6 rows.
				linesCount = validHeightSpace / MDMUtils.dip2px(60.0F);
			}
			// The margin is a random row index times the row pitch. With 1000 px and 6 rows the
			// pitch is 166, index 0 to 5, so the margin is 0 to 830.
			int randomIndex = (int) (Math.random() * linesCount);
			margin = randomIndex * (validHeightSpace / linesCount);
		}
		return margin;
	}

	/**
	 * Posts the device tag and file key. The response JSON is parsed into a ResponseBean whose obj
	 * is taken as the image URL. url is stored for any type, but only IMAGE displays it.
	 */
	private void getImageByFileKey(String filekey, final int type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("deviceTag",
				MDMUtils.getDevicesType(this));
		params.addBodyParameter("fileKey", filekey);
		httpUtils.send(HttpMethod.POST,
				"http://api.example:8080/zhiKey/imagepushController/getImgByFileKey.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResponseBean responseBean = JSON.parseObject(
								responseInfo.result.toString(),
								ResponseBean.class);
						url = responseBean.obj;
						if (type == IMAGE) {
							TvClientApplication.getIns().display(url, iv,
									R.drawable.ui01_img2, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "xxx getImageByFileKey   onFailure  error: "
								+ error.toString());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isFront = false;
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TanmuBean tanmuBean = (TanmuBean) msg.obj;
				// Text items from any group other than the shown image's are dropped.
				if (groupId.equals(tanmuBean.groupId)) {
					showTanmu(tanmuBean);
				}
				break;
			case 2:
				TanmuBean tanmuBean2 = new TanmuBean();
				emMessage = (EMMessage) msg.obj;
				// If reading any of the first three attributes throws, groupId stays unset and the
				// item is dropped by the group check below.
				try {
					tanmuBean2.dearname = emMessage
							.getStringAttribute("dearname");
					tanmuBean2.headimg = emMessage.getStringAttribute("headimg");
					tanmuBean2.groupId = emMessage.getStringAttribute("groupid");
					tanmuBean2.voiceMessageBody = (VoiceMessageBody) emMessage.getBody();
					tanmuBean2.status = emMessage.status;
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				if (groupId.equals(tanmuBean2.groupId)) {
					// The item is queued first. When idle, poll starts the oldest waiting item,
					// which may be this one.
					tanMuBeans.offer(tanmuBean2);
					if (!isVoicePlaying) {
						showVoiceDanmu(tanMuBeans.poll());
					}
				}
				break;
			case DANMU_VOICE_DOWNLOAD_COMPLETE:
				View view = (View) msg.obj;
				playVoice(danmuVoicePath, view);
				break;
			case 3:
				finish();
				break;
			}
		}
	}

	public void playVoice(String filePath, final View view) {
		// Returns without adding the view when no downloaded file exists.
		if (!(new File(filePath).exists())) {
			return;
		}
		danmu_voice_layout.addView(view);
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// Audio is routed to the speaker on the music stream before the file is loaded.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						// On completion the player is released, the flag is cleared and the view
						// removed, and the next queued voice item starts.
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer = null;
							isVoicePlaying = false;
							danmu_voice_layout.removeView(view);
							if (!tanMuBeans.isEmpty()) {
								showVoiceDanmu(tanMuBeans.poll());
							}
						}
					});
			// Set since the download began; if setup throws, the flag is cleared and the next
			// message can start playback.
			isVoicePlaying = true;
			mediaPlayer.start();
			showAnimation();
		} catch (Exception e) {
			isVoicePlaying = false;
		}
	}

	private void showAnimation() {
		// The drawable set here must be an AnimationDrawable for the cast below to succeed.
		voiceIconView.setImageResource(R.anim.easemob_voice_from_icon);
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}
}
