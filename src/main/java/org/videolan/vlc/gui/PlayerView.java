/*
 * Wraps the platform MediaPlayer in a SurfaceView: initPlayer creates a player for a URL, start
 * prepares it asynchronously, and onPrepared begins playback when playWhenPrepared is set.
 * Playback controls check the prepared flag first, because a player that is not prepared rejects
 * them. Surface callbacks attach or detach the display as the surface comes and goes, and size
 * changes re-measure the view to keep the video's aspect ratio. Player events reach the page
 * through OnChangeListener.
 */
package org.videolan.vlc.gui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放器画面：用系统的 MediaPlayer 播放网络视频，缓冲、加载完成、出错和播完通过 OnChangeListener 告诉页面
 */
public class PlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener {

	public interface OnChangeListener {
		void onBufferChanged(float buffer);

		void onLoadComplet();

		void onError();

		void onEnd();
	}

	private MediaPlayer mediaPlayer;
	private OnChangeListener listener;
	/**
	 * True only between onPrepared and release; it guards calls that need a prepared player.
	 */
	private boolean prepared;
	/** start() 之后准备好就开始播放 */
	private boolean playWhenPrepared;
	private int videoWidth, videoHeight;
	/** 页面出错后换软件解码重试；系统播放器没有别的解码可换，再出错就当播完 */
	private boolean retried;

	public PlayerView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** 换一个视频地址，之前的播放器释放掉 */
	public synchronized void initPlayer(String url) {
		// Any previous player is released first, so only one player exists at a time.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		// Attaches the surface now if it already exists; otherwise surfaceCreated does it later.
		if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			mediaPlayer.setDisplay(getHolder());
		}
		try {
			mediaPlayer.setDataSource(url);
		} catch (Exception e) {
			// 地址打不开：start() 时按出错处理
			release();
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/** 开始加载，准备好后播放 */
	public synchronized void start() {
		if (mediaPlayer == null) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		// Set before preparing, so onPrepared starts playback at once.
		playWhenPrepared = true;
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public synchronized void play() {
		playWhenPrepared = true;
		// Before preparation this only sets the flag, and onPrepared starts playback later.
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public synchronized void pause() {
		playWhenPrepared = false;
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public synchronized void stop() {
		playWhenPrepared = false;
		if (prepared) {
			mediaPlayer.stop();
		}
		// Stopping releases the player, so playing again needs initPlayer and start.
		release();
	}

	public synchronized boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	/** 系统播放器自己选择解码方式，这里没有可关的硬件解码；只记下已经重试过 */
	public void disableHardwareAcceleration() {
		retried = true;
	}

	/** 系统播放器自己管理网络缓冲，没有缓冲时长可设 */
	public void setNetWorkCache(int cache) {
	}

	/** 当前位置，毫秒 */
	public synchronized long getTime() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** 总时长，毫秒；未加载完时为 0 */
	public synchronized long getLength() {
		// A negative duration, as the platform reports when none is known, becomes 0, which also
		// makes the media unseekable.
		return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
	}

	public synchronized boolean canSeekable() {
		return getLength() > 0;
	}

	public synchronized void setTime(long time) {
		if (canSeekable()) {
			// The target is clamped into 0..length.
			mediaPlayer.seekTo((int) Math.max(0, Math.min(time, getLength())));
		}
	}

	/** 从当前位置前进（负数为后退）delta 毫秒 */
	public synchronized void seek(int delta) {
		// From 5000 ms, seek(-10000) asks for -5000, which setTime clamps to 0.
		setTime(getTime() + delta);
	}

	/** 按视频宽高比重新排版画面 */
	public void changeSurfaceSize() {
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Fits the video inside the view: a 640x480 video in 1920x1080 has 640*1080 <
			// 1920*480, so the width becomes 1080*640/480 = 1440.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private void release() {
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		// Ignores a late callback from a player that has since been released or replaced.
		if (mp != mediaPlayer) {
			return;
		}
		prepared = true;
		if (listener != null) {
			// Preparation counts as fully buffered.
			listener.onBufferChanged(100);
			listener.onLoadComplet();
		}
		if (playWhenPrepared) {
			mp.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (listener != null) {
			listener.onBufferChanged(percent);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Once a retry has been recorded, a further error is reported as the end of playback.
		if (listener != null && retried) {
			listener.onEnd();
		} else if (listener != null) {
			listener.onError();
		}
		// Returning true means the platform does not also call onCompletion for this error.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onEnd();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// A new video size triggers a new measure so the aspect ratio is applied.
		changeSurfaceSize();
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The player is attached to the surface once it exists.
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The display is detached so the player stops drawing to a surface that is going away.
			mediaPlayer.setDisplay(null);
		}
	}
}
