/*
 * Plays a pushed video stream full screen and layers a timed control overlay, remote-key seeking
 * and volume control, and chat items called danmu on top of it. onCreate binds the views, and
 * dealIntent starts the player with the URL from the intent. The player's callbacks then drive the
 * loading panel and overlay, through mHandler messages where timing matters. Other code posts to
 * the static danmuHandler: text items scroll across a random row, and voice items are queued in
 * tanMuBeans. Voice items play one at a time: each is downloaded on a worker thread, handed back
 * to danmuHandler, played by playVoice, and its completion starts the next. isVoicePlaying is the
 * flag shared by these steps.
 */
package org.videolan.vlc.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.PushHistoryBean;
import com.dralenia.tvclient.bean.TanmuBean;
import com.dralenia.tvclient.face.EmojiParser;
import com.dralenia.tvclient.face.ParseEmojiMsgUtil;
import com.dralenia.tvclient.utils.AnimationHelper;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the player view's change listener, the position seek bar's listener, and the
 * Handler.Callback for mHandler's three message codes.
 */
public class PlayerActivity extends Activity implements PlayerView.OnChangeListener, SeekBar.OnSeekBarChangeListener, Handler.Callback {
    /**
     * Message codes handled in handleMessage. SHOW_PROGRESS re-posts itself every 20 ms while the
     * overlay is up, ON_LOADED comes from onLoadComplet, and HIDE_OVERLAY is sent 5 seconds after
     * showOverlay.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int ON_LOADED = 1;
    private static final int HIDE_OVERLAY = 2;
    private PlayerView mPlayerView;
    private String mUrl;
    private TextView vlcCurrentTime, vlcTotalTime;
    private LinearLayout vlcControlView;
    private SeekBar vlcSeekbar, audioSeekBar;
    private Handler mHandler;
    private ImageView vlcButtonPlayPause, voiceIconView;
    private ImageView pauseImage;
    private View rlLoading;
    private TextView tvBuffer;
    private FrameLayout vlcOverlay;
    /**
     * Both are in music-stream steps as reported by AudioManager. currentVolume is refreshed only
     * in the volume bar's listener, and onKeyDown steps up or down from it.
     */
    private int maxVolume, currentVolume;
    private AudioManager audioManager;
    /**
     * Runs its own timer, separate from mHandler: runnableOverlay hides vlcOverlay 3 seconds after
     * it is posted, and key presses re-post it.
     */
    private Handler handlerOverlay;
    private Runnable runnableOverlay;
    /**
     * Static, so shared by every instance; a text item's top margin is removed from it when that
     * item's animation ends.
     */
    private static Set<Integer> existMarginValues = new HashSet<Integer>();
    public static final String TAG = "PlayerActivity";
    private RelativeLayout danmu_layout, danmu_voice_layout;
    /**
     * FIFO queue of voice items waiting while another one downloads or plays. offer adds at the
     * tail and poll takes from the head.
     */
    private LinkedList<TanmuBean> tanMuBeans = new LinkedList<TanmuBean>();
    EMMessage emMessage;
    /**
     * True between onResume and onPause; it is public static so other code can tell whether the
     * player is in front.
     */
    public static boolean isFront = false;
    /**
     * Replaced in each onCreate. It is created on the main thread, so the messages posted to it
     * run there.
     */
    public static DanMuHandler danmuHandler;
    private PushHistoryBean phBean;
    /**
     * Row geometry for text items, computed on first use and then cached; both stay 0 while the
     * danmu layout has no height yet.
     */
    private int validHeightSpace, linesCount;
    private CircleImageView head;// 用户头像
    private String groupId = "";// 群ID
    VoiceMessageBody voiceBody;
    MediaPlayer mediaPlayer = null;
    private AnimationDrawable voiceAnimation = null;
    /**
     * Volatile because the download thread clears it on failure while the main thread reads and
     * sets it.
     */
    private volatile boolean isVoicePlaying = false;// 是否正在播放
    private String danmuVoicePath;
    /**
     * Message code for DanMuHandler, next to the literal codes 1 (text item) and 2 (chat voice
     * message).
     */
    private final int DANMU_VOICE_DOWNLOAD_COMPLETE = 4;// 弹幕语音下载完毕
    MyVolumeReceiver mVolumeReceiver;
    /**
     * Set in finish so the background thread started by onPause does not pause a player that has
     * already been stopped.
     */
    private boolean isFinish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.player);
        // Created on the main thread with this activity as callback, so every message it carries
        // is handled in handleMessage on that thread.
        mHandler = new Handler(this);

        vlcCurrentTime = (TextView) findViewById(R.id.vlc_current_time);
        vlcTotalTime = (TextView) findViewById(R.id.vlc_total_time);
        vlcControlView = (LinearLayout) findViewById(R.id.vlc_control_view);
        vlcSeekbar = (SeekBar) findViewById(R.id.vlc_seekbar);
        audioSeekBar = (SeekBar) findViewById(R.id.vlc_volume_seekbar);
        vlcSeekbar.setOnSeekBarChangeListener(this);
        vlcButtonPlayPause = (ImageView) findViewById(R.id.vlc_button_play_pause);
        // Gives the remote's centre key a starting focus on the play/pause button.
        vlcButtonPlayPause.requestFocus();
        pauseImage = (ImageView) findViewById(R.id.play_button);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vlcOverlay = (FrameLayout) findViewById(R.id.vlc_overlay);
        rlLoading = findViewById(R.id.rl_loading);
        tvBuffer = (TextView) findViewById(R.id.tv_buffer);
        // Bound here, so the player is there for onResume, onPause and finish even when the intent
        // brings no video.
        mPlayerView = (PlayerView) findViewById(R.id.pv_video);

        // dealIntent is where the player gets its video. It must run before onResume,
        // onConfigurationChanged and onKeyDown, which all call the player.
        dealIntent();

        // The loading panel stays up until onBufferChanged reaches 100 or ON_LOADED arrives.
        showLoading();
        hideOverlay();

        // Also registers the volume receiver, which onDestroy unregisters.
        initAudioSeekBar();

        handlerOverlay = new Handler();
        runnableOverlay = new Runnable() {
            @Override
            public void run() {
                vlcOverlay.setVisibility(View.GONE);
            }
        };
        // The overlay hides 3 seconds after start unless a key press re-arms this timer.
        handlerOverlay.postDelayed(runnableOverlay, 3000);

        danmuHandler = new DanMuHandler();
        danmu_layout = (RelativeLayout) findViewById(R.id.tv_danmu_layout);
        danmu_voice_layout = (RelativeLayout) findViewById(R.id.danmu_voice_layout);
        // A single file reused for every downloaded voice item, so downloads must not overlap;
        // isVoicePlaying keeps them one at a time.
        danmuVoicePath = getApplicationContext().getFilesDir().getAbsolutePath() + "danmu_voice.amr";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap (finger lifted) toggles the overlay. Returning false leaves the event unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (vlcOverlay.getVisibility() != View.VISIBLE) {
                    showOverlay();
                } else {
                    hideOverlay();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player view refit its surface after a rotation or other configuration change.
        mPlayerView.changeSurfaceSize();
    }

    @Override
    public void onPause() {
        hideOverlay();
        // The pause runs on a separate thread and is skipped once finish has stopped the player.
        new Thread() {
            public void run() {
                if (!isFinish) {
                    mPlayerView.pause();
                }
            }
        }.start();
        isFront = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback each time the activity comes to the front, including right after the
        // first start in dealIntent.
        mPlayerView.play();
        isFront = true;
    }

    public void finish() {
        // Set before stop so a pause thread that runs later sees it and leaves the stopped player
        // alone.
        isFinish = true;
        mPlayerView.stop();
        super.finish();
    }

    protected void onDestroy() {
        try {
            // Any exception from unregistering is printed and ignored, so super.onDestroy still
            // runs.
            unregisterReceiver(mVolumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBufferChanged(float buffer) {
        // buffer is a percentage. For example, 57.8 keeps the panel visible and shows 57%, because
        // the int cast truncates; 100 or more hides the panel.
        if (buffer >= 100) {
            hideLoading();
        } else {
            showLoading();
        }
        tvBuffer.setText("正在缓冲中..." + (int) buffer + "%");
    }

    private void showLoading() {
        rlLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rlLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadComplet() {
        // Posts ON_LOADED instead of changing views here, so handleMessage shows the overlay and
        // hides the loading panel.
        mHandler.sendEmptyMessage(ON_LOADED);
    }

    @Override
    public void onError() {
        // Retries only when nothing is playing. It switches to software decoding, keeps the same
        // cache value as dealIntent and restarts the same mUrl with this listener re-attached.
        if (!mPlayerView.isPlaying()) {
            mPlayerView.disableHardwareAcceleration();//设置使用软件解码
            mPlayerView.setNetWorkCache(2000000);//设置缓冲时间
            mPlayerView.initPlayer(mUrl);
            mPlayerView.setOnChangeListener(this);
            mPlayerView.start();
        }
    }

    @Override
    public void onEnd() {
        // The end of the stream closes the activity, and finish stops the player first.
        finish();
    }

    /**
     * Starts the 20 ms progress loop. The pending hide is removed before the new one is queued, so
     * repeated taps push the 5-second hide back instead of stacking it.
     */
    private void showOverlay() {
        vlcOverlay.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(HIDE_OVERLAY);
        mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, 5000);
    }

    /**
     * Stops the progress loop; a HIDE_OVERLAY already queued only hides the overlay again.
     */
    private void hideOverlay() {
        vlcOverlay.setVisibility(View.GONE);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Reads the position and length in milliseconds and sets the bar's max to the length, so
     * progress and seeking are in milliseconds too. For example, time 65000 and length 3600000
     * show 1:05 and 1:00:00.
     */
    private int setOverlayProgress() {
        int time = 0;
        if (mPlayerView != null) {
            time = (int) mPlayerView.getTime();
            int length = (int) mPlayerView.getLength();

            if (mPlayerView.canSeekable() && length > 0) {
            }

            vlcSeekbar.setMax(length);
            vlcSeekbar.setProgress(time);

            // Negative values leave the previous text in place.
            if (time >= 0) vlcCurrentTime.setText(millisToString(time, false));
            if (length >= 0) vlcTotalTime.setText(millisToString(length, false));
        }
        return time;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags seek: the 20 ms refresh also calls setProgress, but with fromUser
        // false, so the refresh never seeks.
        if (fromUser && mPlayerView.canSeekable()) {
            mPlayerView.setTime(progress);
            setOverlayProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * SHOW_PROGRESS keeps re-posting itself every 20 ms until hideOverlay removes it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS:
                setOverlayProgress();
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 20);
                break;
            case ON_LOADED:
                showOverlay();
                hideLoading();
                break;
            case HIDE_OVERLAY:
                hideOverlay();
                break;
        }
        return false;
    }

    /**
     * Splits the absolute value into whole seconds, minutes and hours. For example, 3725000 ms is
     * 3725 s, which gives sec 5, then 62 min, which gives min 2 and hours 1, so the result is
     * 1:02:05; -65000 gives -1:05. Text mode gives 1h02min, 2min or 5s instead.
     */
    private String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        DecimalFormat formatFloat = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        formatFloat.applyPattern("000");
        if (text) {
            // By now millis holds whole hours, so these tests mean hours greater than zero.
            if (millis > 0)
                time = (negative ? "-" : "") + hours + "h" + format.format(min) + "min";
            else if (min > 0)
                time = (negative ? "-" : "") + min + "min";
            else
                time = (negative ? "-" : "") + sec + "s";
        } else {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // One tenth of the maximum volume, with integer division. For example, a maximum of 15
        // gives step 1, and a maximum below 10 gives 0, so up and down then leave the volume
        // unchanged. Every key press shows the control bar and overlay and restarts the 3-second
        // hide timer.
        int step = maxVolume / 10;
        showControlBar();
        vlcOverlay.setVisibility(View.VISIBLE);
        handlerOverlay.removeCallbacks(runnableOverlay);
        handlerOverlay.postDelayed(runnableOverlay, 3000);
        // Left and right move focus to the position bar and disable the volume bar. They seek by
        // 10000 forward or back only when the position bar actually holds focus.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            vlcSeekbar.requestFocus();
            audioSeekBar.setEnabled(false);
            Log.e(TAG, "KEYCODE_DPAD_RIGHT vlcSeekbar isfocus = " + vlcSeekbar.isFocused() + "audioSeekBar = " + audioSeekBar.isFocused() + " id = " + getCurrentFocus().getId());
            if (getCurrentFocus().getId() == R.id.vlc_seekbar) {
                mPlayerView.seek(10000);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            vlcSeekbar.requestFocus();
            audioSeekBar.setEnabled(false);
            Log.e(TAG, "KEYCODE_DPAD_LEFT vlcSeekbar isfocus = " + vlcSeekbar.isFocused() + "audioSeekBar = " + audioSeekBar.isFocused() + " id = " + getCurrentFocus().getId());
            if (getCurrentFocus().getId() == R.id.vlc_seekbar) {
                mPlayerView.seek(-10000);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down focus and enable the volume bar and move its progress by one step,
            // clamped to the maximum or to 0. For example, current 14, step 1 and maximum 15 give
            // 15. setProgress fires the bar's listener, which sets the stream volume.
            audioSeekBar.requestFocus();
            audioSeekBar.setEnabled(true);
            if (getCurrentFocus().getId() == R.id.vlc_volume_seekbar) {
                int progress;
                if (currentVolume + step > maxVolume) {
                    progress = maxVolume;
                } else {
                    progress = currentVolume + step;
                }
                audioSeekBar.setProgress(progress);
            }
            Log.e(TAG, "KEYCODE_DPAD_UP audioSeekBar isfocus = " + audioSeekBar.isFocused() + "vlcSeekbar = " + vlcSeekbar.isFocused() + " id = " + getCurrentFocus().getId());
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            audioSeekBar.requestFocus();
            audioSeekBar.setEnabled(true);
            if (getCurrentFocus().getId() == R.id.vlc_volume_seekbar) {
                int progress;
                if (currentVolume - step >= 0) {
                    progress = currentVolume - step;
                } else {
                    progress = 0;
                }
                audioSeekBar.setProgress(progress);
            }
            Log.e(TAG, "KEYCODE_DPAD_DOWN audioSeekBar isfocus = " + audioSeekBar.isFocused() + "vlcSeekbar = " + vlcSeekbar.isFocused() + " id = " + getCurrentFocus().getId());
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Enter and centre toggle playback. Pausing cancels the hide timer so the overlay
            // stays up while paused, and playing re-arms it.
            if (mPlayerView.isPlaying()) {
                mPlayerView.pause();
                vlcButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play));
                pauseImage.setVisibility(View.VISIBLE);
                handlerOverlay.removeCallbacks(runnableOverlay);
            } else {
                mPlayerView.play();
                vlcButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.stop));
                pauseImage.setVisibility(View.INVISIBLE);
                handlerOverlay.removeCallbacks(runnableOverlay);
                handlerOverlay.postDelayed(runnableOverlay, 3000);
            }
        }
        // Passes every key on to the default handling, so keys such as Back still behave normally.
        return super.onKeyDown(keyCode, event);
    }

    public void showControlBar() {
        vlcControlView.setVisibility(View.VISIBLE);
    }

    public void hideControlBar() {
        vlcControlView.setVisibility(View.GONE);
    }

    /**
     * handler弹幕数据
     */
    public class DanMuHandler extends Handler {
        /**
         * Code 1 carries a TanmuBean text item, code 2 a chat EMMessage with a voice body, and
         * DANMU_VOICE_DOWNLOAD_COMPLETE the view of a downloaded voice item. Items whose group
         * differs from groupId are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    TanmuBean tanmuBean = (TanmuBean) msg.obj;
                    if (groupId.equals(tanmuBean.groupId)) {
                        showTanmu(tanmuBean);
                    }
                    break;
                case 2:
                    TanmuBean bean = new TanmuBean();
                    emMessage = (EMMessage) msg.obj;
                    // If reading an attribute throws, the remaining fields stay unset. The group
                    // check below then fails when groupid was not read, so the item is dropped.
                    try {
                        bean.dearname = emMessage.getStringAttribute("dearname");
                        bean.headimg = emMessage.getStringAttribute("headimg");
                        bean.groupId = emMessage.getStringAttribute("groupid");
                        bean.voiceMessageBody = (VoiceMessageBody) emMessage.getBody();
                        bean.status = emMessage.status;
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    if (groupId.equals(bean.groupId)) {
                        // The item is queued and then taken straight back out when idle, so the
                        // queue only holds items waiting behind a busy one.
                        tanMuBeans.offer(bean);
                        if (!isVoicePlaying) {
                            showVoiceDanmu(tanMuBeans.poll());
                        }
                    }
                    break;
                case DANMU_VOICE_DOWNLOAD_COMPLETE:
                    View view = (View) msg.obj;
                    // Runs on the main thread once the worker has written the file, so the view
                    // can be added there.
                    playVoice(danmuVoicePath, view);
                    break;
            }
        }
    }

    /**
     * 显示文字弹幕
     */
    private void showTanmu(TanmuBean tanmuBean) {
        final View view = LayoutInflater.from(this).inflate(R.layout.guess_tucao_item, null);
        TextView user_name = (TextView) view.findViewById(R.id.tucao_user_name);
        final TextView textView = (TextView) view.findViewById(R.id.tucao_text);
        // The field is overwritten by each item; the image loads into this item's own view.
        head = (CircleImageView) view.findViewById(R.id.tucao_head_image);
        TvClientApplication.getIns().display(tanmuBean.headimg, head, R.drawable.headpic, null);
        user_name.setText(tanmuBean.dearname);
        user_name.setMaxEms(5);
        user_name.setSingleLine();
        user_name.setEllipsize(TextUtils.TruncateAt.END);
        String str = EmojiParser.getInstance(this).parseEmoji(tanmuBean.getContent());
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(this, str);
        textView.setText(spannableString);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // Start position is the layout's width minus its left padding. For example, left 0, right
        // 1920 and padding 20 give 1900. The item moves to minus the screen width, so it leaves
        // past the left edge.
        int startX = danmu_layout.getRight() - danmu_layout.getLeft() - danmu_layout.getPaddingLeft();

        int marginTop = getRandomTopMargin();
        // The margin is kept in the tag so the end listener can remove it from existMarginValues.
        textView.setTag(marginTop);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = marginTop;
        view.setLayoutParams(layoutParams);

        Animation animation = AnimationHelper.createTranslateAnim(this, startX, -MDMUtils.mScreenWidth);
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each finished item is removed, so views do not pile up in the layout.
                danmu_layout.removeView(view);

                int marginTop = Integer.parseInt(textView.getTag().toString());
                existMarginValues.remove(marginTop);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
        danmu_layout.addView(view);
    }

    /**
     * 获取随机高度
     */
    private int getRandomTopMargin() {
        // Returns 0, the top row, while the layout still has no measured height.
        int marginTop = 0;
        if (validHeightSpace == 0) {
            validHeightSpace = danmu_layout.getBottom() - danmu_layout.getTop() - danmu_layout.getPaddingTop() - danmu_layout.getPaddingBottom();
        }

        if (validHeightSpace > 0) {
            if (linesCount == 0) {
                // Rows are 60 dp tall. For example, 600 px of space with 60 dp at 90 px gives 6
                // rows; a random row from 0 to 5 then gives a margin of row × 100.
                linesCount = validHeightSpace / MDMUtils.dip2px(60);
            }

            int randomLine = (int) (Math.random() * linesCount);

            marginTop = randomLine * (validHeightSpace / linesCount);
        }
        return marginTop;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so dealIntent reads the new extra. The current stream is stopped
        // before the new one starts.
        setIntent(intent);
        if (mPlayerView.isPlaying()) {
            mPlayerView.stop();
        }
        dealIntent();
        showLoading();
        hideOverlay();
    }

    public void dealIntent() {
        // The "url" extra holds a whole PushHistoryBean. With no bean nothing changes, and with an
        // empty videourl only a toast is shown and the player is not started.
        phBean = (PushHistoryBean) getIntent().getSerializableExtra("url");
        if (phBean != null) {
            mUrl = phBean.videourl;
            if (TextUtils.isEmpty(mUrl)) {
                Toast.makeText(this, "error:no url in intent!", Toast.LENGTH_SHORT).show();
            } else {

                groupId = phBean.groupId;

                // Looks up the same view that onCreate already bound.
                mPlayerView = (PlayerView) findViewById(R.id.pv_video);
                // Uses the same cache value that onError uses on retry.
                mPlayerView.setNetWorkCache(2000000);//设置缓冲时间
                System.out.println("time:" + mPlayerView.getTime());
                System.out.println("length:" + mPlayerView.getLength());
                Log.e("time", "time:" + mPlayerView.getTime());
                mPlayerView.initPlayer(mUrl);
                mPlayerView.setOnChangeListener(this);
                mPlayerView.start();
            }
        }
    }

    /**
     * 初始化声音seekbar
     */
    private void initAudioSeekBar() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioSeekBar.setMax(maxVolume);
        audioSeekBar.setProgress(currentVolume);
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Writes the new level, then reads back the value the system actually applied, so
                // the bar and currentVolume show that value.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioSeekBar.setProgress(currentVolume);
            }
        });
        // Keeps the bar in step with volume changes made elsewhere, for example by hardware keys.
        // Its setProgress also goes through the listener above.
        mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mVolumeReceiver, filter);
    }

    private class MyVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果音量发生变化则更改seekbar的位置
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Only the music stream is read, the same stream the bar controls.
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
                audioSeekBar.setProgress(currVolume);
            }
        }
    }

    /**
     * 弹出语音弹幕
     */
    private void showVoiceDanmu(TanmuBean tanmuBean) {
        final View view = LayoutInflater.from(this).inflate(R.layout.danmu_voice_view, null);
        TextView user_name = (TextView) view.findViewById(R.id.danmu_voice_user_name);
        // Overwritten per item; showAnimation uses it, and only one voice item is active at a
        // time.
        voiceIconView = (ImageView) view.findViewById(R.id.danmu_voice_imageview);
        head = (CircleImageView) view.findViewById(R.id.danmu_voice_head_image);
        TvClientApplication.getIns().display(tanmuBean.headimg, head, R.drawable.headpic, null);
        user_name.setText(tanmuBean.dearname);
        user_name.setMaxEms(5);
        user_name.setSingleLine();
        user_name.setEllipsize(TextUtils.TruncateAt.END);
        // The worker thread reads this field when it runs.
        voiceBody = tanmuBean.voiceMessageBody;
        // Set before the download, so a voice item arriving meanwhile is queued instead of
        // downloading into the same file.
        isVoicePlaying = true;

        // The download runs off the main thread. The finished view is sent to danmuHandler so it
        // is added and played on the main thread. If the download fails, it is logged, the flag is
        // cleared, and no message is sent.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(voiceBody.getRemoteUrl());
                    InputStream is = url.openStream();
                    File outfile = new File(danmuVoicePath);
                    FileOutputStream fops = new FileOutputStream(outfile);
                    // Copies in 1 KB chunks until read returns 0 or -1 at end of stream.
                    byte[] buff = new byte[1024];
                    int hasRead;
                    while ((hasRead = is.read(buff)) > 0) {
                        fops.write(buff, 0, hasRead);
                    }
                    Message msg = danmuHandler.obtainMessage();
                    msg.what = DANMU_VOICE_DOWNLOAD_COMPLETE;
                    // Carries the inflated view, so the handler adds it only once the audio is
                    // ready.
                    msg.obj = view;
                    danmuHandler.sendMessage(msg);
                } catch (Exception e) {
                    isVoicePlaying = false;
                    Log.d(TAG, "xxx  url error");
                }
            }
        }.start();
    }

    /**
     * 播放音频
     *
     * @param view     弹幕View，播放完毕移除
     */
    public void playVoice(String filePath, final View view) {
        // Nothing is shown or played when the downloaded file is absent.
        if (!(new File(filePath).exists())) {
            return;
        }
        danmu_voice_layout.addView(view);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Plays through the speaker on the music stream, the stream the volume bar controls.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(filePath);
            // Prepares synchronously, on the calling thread.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player, clears the flag and removes the view, then starts the
                    // next queued item. This chains the queue until it is empty.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isVoicePlaying = false;
                    danmu_voice_layout.removeView(view);
                    if (!tanMuBeans.isEmpty()) {
                        showVoiceDanmu(tanMuBeans.poll());
                    }
                }

            });
            // The flag, set since the download began, stays set while the voice plays, so voice
            // items arriving meanwhile are queued instead of played at once.
            isVoicePlaying = true;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            // A failure to load or start the audio clears the flag, so later voice items are not
            // held back.
            isVoicePlaying = false;
        }
    }

    /**
     * 动画
     */
    private void showAnimation() {
        // 播放动画
        voiceIconView.setImageResource(R.anim.easemob_voice_from_icon);
        // The cast requires the resource to inflate as an AnimationDrawable, which is an
        // animation-list.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }
}
