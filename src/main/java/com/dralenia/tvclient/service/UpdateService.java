/*
 * A background service that checks for an app update and installs it. onCreate reads a stored
 * version code. When none is stored, it posts a version query to the server, and a successful
 * reply shows a dialog whose right button starts the download. When a code is stored, it downloads
 * straight away on Wi-Fi. A worker thread writes the APK to external storage and reports progress
 * through a main-thread handler, which closes the dialog, checks the file's package name and
 * signatures against this app, and only then launches the installer.
 */
package com.dralenia.tvclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.beans.CheckUpdateBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.dialog.CheckUpdateDialog;
import com.dralenia.tvclient.ui.dialog.DownLoadDialog;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.utils.NetUtil;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateService extends Service {

	private Context ctx;
	private MyProgressDialog dialog;
	private SharedPreferences mySharedPreferences;
	/**
	 * Stored newVersionCode read in init; empty means no known new version, so checkUpdate asks
	 * the server instead of downloading.
	 */
	private String flag = "";
	private JSONObject mJson = null;
	private RequestParams params = null;
	private DownLoadDialog downLoadDialog;
	/**
	 * The last percent computed by downloadNewVersion, passed to the handler in arg1.
	 */
	private int progress;
	private CheckUpdateDialog checkUpdateDialog;
	/**
	 * Directory for the downloaded APK, ending in a slash; it stays empty when init found no SD
	 * card, and then downLoad skips the download.
	 */
	private String downPath = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// init must run first, because checkUpdate reads ctx and flag, which init sets.
		init();
		checkUpdate();
	}
	
	private void init() {
		ctx = UpdateService.this;
		mySharedPreferences = getSharedPreferences("new_version_infos", Context.MODE_PRIVATE);
		flag = mySharedPreferences.getString("newVersionCode", "");
		if (MDMUtils.isSDCardEnable()) {
			downPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/tvKey/";
		}
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		if (NetUtil.isNetAvailable(ctx)) {
			// With no stored code, flag is empty, so the version query goes out with action 1070
			// and a JSON param holding appcode and the installed version from MDMUtils.getVersion.
			if (flag.equals("")) {
				dialog = new MyProgressDialog(ctx);
				try {
					String version = MDMUtils.getVersion(ctx,
							"com.dralenia.tvclient");
					mJson = new JSONObject();
					mJson.put("appcode", "app");
					mJson.put("version", version);
					params = new RequestParams();
					// requestId 1 selects the branch in requestData's success handler that shows
					// the update dialog; any other id matches no case there.
					params.requestId = 1;
					params.addBodyParameter("action", "1070");
					params.addBodyParameter("param", mJson.toString());
					requestData(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (isWifi()) {
					downLoad();
				} else {
					Tool.showToast(ctx, "请连接wifi下载！");
				}
			}
		} else {
			Tool.showToast(ctx, "请连接网络后重试！");
		}
	}
	
	/**
	 * 判断当前是否是WIFI环境
	 */
	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo counts as not being on Wi-Fi.
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}
	
	/**
	 * 开始下载
	 */
	public void downLoad() {
		try {
			mySharedPreferences.getString(
					"newVersionCode", "");
			mySharedPreferences.getString(
					"newVersionDesc", "");
			if (MDMUtils.isSDCardEnable()) {
				if (!StringUtil.isEmpty("http://update.example:8080/zhiKey/downloadAppController.do?download&softname=geek.apk")
						&& StringUtil.isNotEmpty(downPath)) {
					// The directory and an empty target file are created up front;
					// downloadNewVersion later writes its bytes to the same path.
					File fDir = new File(downPath);
					if (!fDir.exists()) {
						fDir.mkdirs();
					}
					File f = new File(fDir, "电视极客.apk");
					if (!f.exists()) {
						f.createNewFile();
					}
					downLoadDialog = new DownLoadDialog(ctx);// 正在下载对话框
					// A service has no activity window, so the dialog is shown as a system alert
					// window, which requires the system alert window permission.
					downLoadDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					downLoadDialog.show();
					Log.i("...............", "show............");
					new Thread(new Runnable() {// 创建新的线程
						@Override
						public void run() {
							// The worker thread gets its own Looper so that toasts shown from
							// downloadNewVersion on this thread can be created; Looper.loop then
							// keeps the thread running after the download returns.
							Looper.prepare();
							downloadNewVersion("http://update.example:8080/zhiKey/downloadAppController.do?download&softname=geek.apk", downPath
									+ "电视极客.apk");
							Looper.loop();
						}
					}).start();
				}
			} else {
				Tool.showToast(ctx, "未检测到sd卡，无法更新！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络请求获取新版本信息
	 */
	public void requestData(final RequestParams params) {
		try {
			MyHttpRequest.sendPost(params, "http://update.example:8080/zhiKey/appController.do?enterVipService",
					new ManagerCallBack<String>() {
						@Override
						public void onSuccess(String returnContent) {
							super.onSuccess(returnContent);
							// Both callbacks cancel the progress dialog first; a reply that parses
							// to null shows nothing at all.
							if (dialog != null) {
								dialog.cancel();
							}
							CheckUpdateBean responseBean = JSON.parseObject(
									returnContent, CheckUpdateBean.class);
							if (responseBean != null) {
								// success true means a newer version is offered; false is shown to
								// the user as already up to date.
								if (responseBean.success) {
									switch (params.requestId) {
									case 1:
										try {
											checkUpdateDialog = new CheckUpdateDialog(
													getApplicationContext());
											checkUpdateDialog
													.setListeners(new CheckUpdateDialog.onCallBackListener() {

														@Override
														public void rightBtn(
																CheckUpdateDialog dialog) {
															if (checkUpdateDialog != null) {
																checkUpdateDialog
																		.cancel();
															}
															// The right button downloads only on Wi-Fi; the left
															// and close buttons just dismiss the dialog.
															if (isWifi()) {
																downLoad();
															} else {
																Tool.showToast(
																		ctx,
																		"请连接wifi下载！");
															}
														}

														@Override
														public void leftBtn(
																CheckUpdateDialog dialog) {
															if (checkUpdateDialog != null) {
																checkUpdateDialog
																		.cancel();
															}
														}

														@Override
														public void closeBtn(
																CheckUpdateDialog dialog) {
															if (checkUpdateDialog != null) {
																checkUpdateDialog
																		.cancel();
															}
														}
													});
											// Avoids calling show on a dialog that is already
											// visible.
											if (!checkUpdateDialog.isShowing()) {
												checkUpdateDialog.getWindow()
														.setType(
																WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
												checkUpdateDialog.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
								} else {
									Tool.showToast(ctx, "版本已是最新");
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							if (dialog != null) {
								dialog.cancel();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created while the service is constructed on the main thread, so messages sent by the
	 * download thread are handled where the dialog can be touched. what 1 carries a percent in
	 * arg1; what 2 means the file has been fully read and starts the install check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (downLoadDialog != null) {
					downLoadDialog.updateDialog(msg.arg1);
				}
				break;
			case 2:
				if (downLoadDialog != null) {
					if (downLoadDialog.isShowing()) {
						downLoadDialog.cancel();
						Toast.makeText(ctx, "下载完成！", Toast.LENGTH_LONG).show();
						// 下载完成后，开始安装
						File f = new File(downPath + "/电视极客.apk");
						// The install runs only when the archive declares this app's package name
						// and carries the same signatures; otherwise the file is left in place and
						// nothing is launched.
						if (f.exists() && isSignedAsThisApp(f)) {
							installApk(f);
						}
					}
				}
				break;
			}
		}
	};
	// 使用Java.net提供的API实现下载
	public void downloadNewVersion(String urlPath, String apkPath) {
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		int size = 0;
		try {
			URL url = new URL(urlPath);
			connection = (HttpURLConnection) url.openConnection();
			// A GET with a 5 second connect timeout and browser-style request headers.
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection
					.setRequestProperty(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg,"
									+ "application/x-shockwave-flash, application/xaml+xml,"
									+ "application/vnd.ms-xpsdocument, application/x-ms-xbap,"
									+ "application/x-ms-application, application/vnd.ms-excel,"
									+ " application/vnd.ms-powerpoint, application/msword");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Referer", urlPath);
			connection.setRequestProperty("Charset", "UTF-8");
			connection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322;"
									+ ".NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.connect();
			// The content length is read before the body so that a percentage can be computed
			// after each chunk.
			size = connection.getContentLength();
			int responseCode = connection.getResponseCode();
			// Only a 200 response yields a stream; any other code shows the failure and closes the
			// dialog without writing the file or sending message 2.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
			}
			if (null == inputStream) {
				Tool.showToast(ctx, "网络异常，下载失败！");
				downLoadDialog.cancel();
				return;
			} else {
				File file = new File(apkPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				if (null == file) {
					return;
				}
				byte[] bs = new byte[1024 * 5];
				int len = -1;
				int current = 0;
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				while ((len = inputStream.read(bs)) != -1) {
					fileOutputStream.write(bs, 0, len);
					current += len;
					// The percent of bytes received so far; for example, 5120 of 10240 bytes gives
					// 50. The float cast avoids integer division, which would stay at 0 until the
					// last chunk.
					progress = (int) (((float) current / size) * 100);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = progress;
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(2);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			// Any exception, whether in connecting, reading or writing, shows the same toast and
			// closes the dialog.
			Tool.showToast(ctx, "网络异常，下载失败！");
			downLoadDialog.cancel();
			e.printStackTrace();
		}

	}
	
	// 校验APK包名与签名是否与当前应用一致
	private boolean isSignedAsThisApp(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// A file that can't be parsed, has no signatures or declares another package is
			// rejected before any signature comparison.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures pairwise in order, so the archive must carry
			// the same signatures in the same order as the installed app.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading package info counts as a mismatch, so nothing is
			// installed.
			return false;
		}
	}

	// 安装APK文件
	public void installApk(File f) {
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		// NEW_TASK is required when an activity is started from a Service context rather than an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
