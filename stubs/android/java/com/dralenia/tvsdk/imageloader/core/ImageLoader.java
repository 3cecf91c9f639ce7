/* Replacement for the maker's SDK (not served): loads images into ImageViews on background threads, cached in memory and on disk. */
package com.dralenia.tvsdk.imageloader.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.dralenia.tvsdk.app.AppContext;
import com.dralenia.tvsdk.imageloader.core.assist.FailReason;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Takes "http://" and "https://" urls (downloaded into the cache dir), "file://path" and
 * "drawable://resourceId"; anything else is read as a file path. Call from the main thread.
 */
public class ImageLoader {

	private static final long MAX_PAUSE_MS = 3000;
	private static ImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/** The uri each view is waiting for; a load that finishes for an older uri is cancelled. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final Object pauseLock = new Object();
	private boolean paused;
	private File diskDir;

	/**
	 * No init step is needed here: displayImage works at once, whereas the real ImageLoader throws
	 * IllegalStateException when used before init.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Shows defaultResId (unless 0) until the image is there, and again if it cannot be had; listener may be null.
	 */
	public void displayImage(final String uri, final ImageView iv, final int defaultResId,
			final ImageLoadingListener listener) {
		if (listener != null) {
			listener.onLoadingStarted(uri, iv);
		}
		if (uri == null || uri.length() == 0) {
			pending.remove(iv);
			showDefault(iv, defaultResId);
			if (listener != null) {
				listener.onLoadingFailed(uri, iv, new FailReason(FailReason.FailType.UNKNOWN, null));
			}
			return;
		}
		pending.put(iv, uri);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			iv.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoadingComplete(uri, iv, cached);
			}
			return;
		}
		showDefault(iv, defaultResId);
		final Context context = iv.getContext().getApplicationContext();
		final File dir = new File(context.getCacheDir(), "images");
		diskDir = dir;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				FailReason reason = null;
				try {
					waitWhilePaused();
					bitmap = load(uri, context, dir);
					if (bitmap == null) {
						reason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
					}
				} catch (IOException e) {
					reason = new FailReason(FailReason.FailType.IO_ERROR, e);
				} catch (OutOfMemoryError e) {
					reason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
				} catch (Exception e) {
					reason = new FailReason(FailReason.FailType.UNKNOWN, e);
				}
				final Bitmap result = bitmap;
				final FailReason failReason = reason;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							memoryCache.put(uri, result);
						}
						if (!uri.equals(pending.get(iv))) {
							if (listener != null) {
								listener.onLoadingCancelled(uri, iv);
							}
						} else if (result != null) {
							iv.setImageBitmap(result);
							if (listener != null) {
								listener.onLoadingComplete(uri, iv, result);
							}
						} else {
							showDefault(iv, defaultResId);
							if (listener != null) {
								listener.onLoadingFailed(uri, iv, failReason);
							}
						}
					}
				});
			}
		});
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		File dir = diskDir;
		if (dir == null && AppContext.mMainContext != null) {
			dir = new File(AppContext.mMainContext.getCacheDir(), "images");
		}
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Holds new loads back (at most a few seconds each) until resume(). */
	public void pause() {
		// The real loader holds paused tasks for as long as it stays paused, with no time limit.
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	private void waitWhilePaused() throws InterruptedException {
		long end = System.currentTimeMillis() + MAX_PAUSE_MS;
		synchronized (pauseLock) {
			long left;
			while (paused && (left = end - System.currentTimeMillis()) > 0) {
				pauseLock.wait(left);
			}
		}
	}

	private static void showDefault(ImageView iv, int defaultResId) {
		if (defaultResId != 0) {
			iv.setImageResource(defaultResId);
		}
	}

	private static Bitmap load(String uri, Context context, File dir) throws Exception {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File file = new File(dir, md5(uri));
			if (!file.exists()) {
				download(uri, dir, file);
			}
			Bitmap b = decodeFile(file.getPath(), max);
			if (b == null) {
				file.delete();
			}
			return b;
		}
		if (uri.startsWith("file://")) {
			return decodeFile(uri.substring("file://".length()), max);
		}
		if (uri.startsWith("drawable://")) {
			return drawable(context.getResources(), Integer.parseInt(uri.substring("drawable://".length())));
		}
		return decodeFile(uri, max);
	}

	private static void download(String uri, File dir, File file) throws IOException {
		dir.mkdirs();
		File tmp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
	}

	/** Decodes a file, halving it until it is no larger than max pixels either way. */
	private static Bitmap decodeFile(String path, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (max > 0 && (o.outWidth / o.inSampleSize > max || o.outHeight / o.inSampleSize > max)) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	@SuppressWarnings("deprecation")
	private static Bitmap drawable(Resources res, int id) {
		Drawable d = res.getDrawable(id);
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		return b;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
