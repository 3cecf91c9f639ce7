/*
 * Background service that serves local media files to the TV over HTTP. onCreate binds a server
 * socket, and an accept thread hands each connection to a WorkerThread running the shared
 * HttpService. That service's only handler maps the last path segment to a file through
 * AudioVedioPicList. ScreenOnReceiver is registered for screen on and off broadcasts for as long
 * as the service lives.
 */
package com.dralenia.tvclient.httpserver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.Constant;
import com.dralenia.tvclient.receiver.ScreenOnReceiver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * 手机上的媒体服务器：在 Constant.LOCALPORT 上把 http://<手机IP>:7765/<id> 对应的本地文件
 * （AudioVedioPicList 的 id→路径表）提供给电视
 */
public class WebService extends Service {
	private static final String tag = WebService.class.getSimpleName();
	private ServerSocket serverSocket;
	private ScreenOnReceiver screenOnReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		screenOnReceiver = new ScreenOnReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOnReceiver, filter);
		try {
			serverSocket = new ServerSocket();
			// Set before bind so that a restart can reuse the port while old connections linger in
			// TIME_WAIT.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(Constant.LOCALPORT));
		} catch (IOException e) {
			Log.d(tag, "端口" + Constant.LOCALPORT + "无法监听：" + e);
			// If binding fails, the service keeps running without a server, and onDestroy skips
			// the close because the socket is null.
			serverSocket = null;
			return;
		}
		UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
		mapper.register("*", new MediaHandler());
		final HttpService httpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate())
				.add(new ResponseContent()).add(new ResponseConnControl()).build(), mapper);
		// A final copy for the anonymous thread; the loop ends once onDestroy closes this socket.
		final ServerSocket server = serverSocket;
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						// 8 KB is the connection's I/O buffer size.
						DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
						conn.bind(socket);
						Thread worker = new Thread(new WorkerThread(httpService, conn), "WorkerThread");
						// Daemon threads do not keep the process alive.
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// socket closed in onDestroy
					}
				}
			}
		}, tag);
		accept.setDaemon(true);
		accept.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOnReceiver);
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/** 路径就是文件 id */
	private static class MediaHandler implements HttpRequestHandler {
		@Override
		public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
			String id = request.getRequestLine().getUri();
			// Only the last segment is used, so "/media/12" and "/12" both look up "12".
			id = id.substring(id.lastIndexOf('/') + 1);
			Object path = AudioVedioPicList.getMap().get(id);
			File file = path == null ? null : new File(path.toString());
			// An unknown id, or a path that is not a regular file, gets 404 with no body.
			if (file == null || !file.isFile()) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}
			// The type is guessed from the file extension, so "a.jpg" gives image/jpeg; unknown
			// types fall back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			response.setEntity(new FileEntity(file, type == null ? ContentType.APPLICATION_OCTET_STREAM
					: ContentType.create(type)));
		}
	}
}
