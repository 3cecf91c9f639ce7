/* Replacement for the maker's SDK (not served): HTTP requests on a background thread over HttpURLConnection, callbacks on the main thread. */
package com.dralenia.tvsdk;

import android.os.Handler;
import android.os.Looper;

import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * POST sends the body parameters form-urlencoded in UTF-8; GET appends them to the url as a query.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		main(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// The real send returns a handler that can cancel the request; this one returns nothing,
		// so a request cannot be stopped.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(method, url, params, callBack);
			}
		});
	}

	private void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			String target = url;
			if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
				target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				final byte[] body = form.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				// onLoading runs only once here, with total equal to current, after the whole body
				// is written; the real class reports progress in steps as the bytes go.
				loading(callBack, body.length, true);
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = code + " " + conn.getResponseMessage();
				fail(callBack, new HttpException(msg), msg);
				return;
			}
			byte[] data = read(conn.getInputStream());
			final String text = new String(data, charset(conn.getContentType()));
			loading(callBack, data.length, false);
			main(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<String>(text));
				}
			});
		} catch (Exception e) {
			fail(callBack, new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String[] p : params.getBodyParameters()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static void loading(final RequestCallBack<String> callBack, final long length, final boolean uploading) {
		main(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(length, length, uploading);
			}
		});
	}

	private static void fail(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
		main(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
