package com.easemob.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Part of the IM SDK stand-in: the HTTP calls to the replacement IM server (stubs/server, routes
 * "im/..."). Its host name is pointed at the server by the hosts setting.
 */
final class ImHttp {
	static final String BASE = "http://im.tvclient.example:8080/easemob/im/";

	private ImHttp() {
	}

	/** Posts form fields (name, value, ...) and returns the reply's obj; a refusal throws. */
	static Object post(String route, String... fields) throws EaseMobException {
		try {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				if (b.length() > 0) {
					b.append('&');
				}
				b.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			return send(BASE + route, "application/x-www-form-urlencoded; charset=UTF-8", b.toString().getBytes("UTF-8"));
		} catch (java.io.IOException e) {
			throw new EaseMobException(e.toString());
		}
	}

	/** Uploads a file's bytes; returns the URL it can be fetched from. */
	static String upload(String token, File file) throws EaseMobException {
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = readAll(in);
			in.close();
			Object id = send(BASE + "file/upload?token=" + URLEncoder.encode(token, "UTF-8"), "application/octet-stream", data);
			return BASE + "file?id=" + id;
		} catch (java.io.IOException e) {
			throw new EaseMobException(e.toString());
		}
	}

	static void download(String url, File to) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		to.getParentFile().mkdirs();
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(to);
		out.write(readAll(in));
		out.close();
		in.close();
	}

	private static Object send(String url, String type, byte[] body) throws java.io.IOException, EaseMobException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		JSONObject reply = JSON.parseObject(new String(readAll(in), "UTF-8"));
		in.close();
		if (!reply.getBooleanValue("success")) {
			throw new EaseMobException(reply.containsKey("code") ? reply.getIntValue("code") : -1, reply.getString("msg"));
		}
		return reply.get("obj");
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
