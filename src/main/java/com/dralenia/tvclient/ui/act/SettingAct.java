/*
 * Settings screen whose rows open other screens, with two flows that do more work. Logout asks for
 * confirmation. After the chat SDK reports success, it clears stored user data, exits the app and
 * opens the welcome screen. For updates, checkUpdate either asks the server or goes straight to
 * downLoad, depending on a version code stored in "new_version_infos". downLoad writes the package
 * to apk/zhikey.apk under the app's SD root on a worker thread, which sends progress to handler.
 * When the download finishes, the handler checks the package signature against the installed app
 * before opening the installer.
 */
package com.dralenia.tvclient.ui.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.CheckUpdateBean;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.account.AccountProfileActivity;
import com.dralenia.tvclient.ui.act.account.AdviceActivity;
import com.dralenia.tvclient.ui.act.account.ModifyPwdActivity;
import com.dralenia.tvclient.ui.act.account.WatchHistoryActivity;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingAct extends BaseActivity {
	private RelativeLayout my_infos_layout;
	private RelativeLayout change_pwd_layout;
	private RelativeLayout guanlian_devices_layout;
	private RelativeLayout share_devices_layout;
	private RelativeLayout history_layout;
	private RelativeLayout question_layout;
	private RelativeLayout check_update_layout;
	private RelativeLayout about_us_layout;
	private LinearLayout exit_layout_btn;
	private TextView tvLoginout;

	/**
	 * Created in downLoad. It is used both by handler on the main thread and by the failure path
	 * of downloadNewVersion on the worker thread.
	 */
	private DownLoadDialog downLoadDialog;
	private Context ctx;
	private LinearLayout top_layout;
	private RelativeLayout use_guide_layout;
	private CheckUpdateDialog checkUpdateDialog;
	private SharedPreferences mySharedPreferences;
	/**
	 * Read once in initViews. Empty means no new version code is stored, which makes checkUpdate
	 * query the server instead of downloading.
	 */
	private String flag = "";
	private JSONObject mJson = null;
	/**
	 * Progress dialog for the update query, cancelled by both callbacks of requestData.
	 */
	private MyProgressDialog dialog = null;
	private RequestParams params = null;
	/**
	 * Last percentage computed by the download loop. It is written on the worker thread and also
	 * sent to handler in each message.
	 */
	private int progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_win_setting);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		ctx = this;
		iv_left_title.setVisibility(View.VISIBLE);
		tv_center_title.setText("设置");
		tv_center_title.setVisibility(View.VISIBLE);

		mySharedPreferences = getSharedPreferences("new_version_infos",
				Activity.MODE_PRIVATE);
		// Read only here, so a code stored while this activity is alive is seen only after it is
		// created again.
		flag = mySharedPreferences.getString("newVersionCode", "");

		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		// 我的信息
		my_infos_layout = (RelativeLayout) findViewById(R.id.my_infos_layout);
		// 修改密码
		change_pwd_layout = (RelativeLayout) findViewById(R.id.change_pwd_layout);
		// 关联设备
		guanlian_devices_layout = (RelativeLayout) findViewById(R.id.guanlian_devices_layout);
		// 查看记录
		history_layout = (RelativeLayout) findViewById(R.id.history_layout);
		// 检查更新
		check_update_layout = (RelativeLayout) findViewById(R.id.check_update_layout);
		// 问题反馈
		question_layout = (RelativeLayout) findViewById(R.id.question_layout);
		// 共享设备
		share_devices_layout = (RelativeLayout) findViewById(R.id.share_devices_layout);
		// 关于我们
		about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);
		// 使用指南
		use_guide_layout = (RelativeLayout) findViewById(R.id.use_guide_layout);
		// 退出登录
		tvLoginout = (TextView) findViewById(R.id.exit_btn);
		exit_layout_btn = (LinearLayout) findViewById(R.id.exit_layout_btn);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		my_infos_layout.setOnClickListener(this);
		change_pwd_layout.setOnClickListener(this);
		guanlian_devices_layout.setOnClickListener(this);
		history_layout.setOnClickListener(this);
		check_update_layout.setOnClickListener(this);
		question_layout.setOnClickListener(this);
		share_devices_layout.setOnClickListener(this);
		use_guide_layout.setOnClickListener(this);
		about_us_layout.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
		exit_layout_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		// The exit row and the exit text id both lead to the same confirmation dialog.
		case R.id.exit_layout_btn:
			loginOut();
			break;
		case R.id.exit_btn:
			loginOut();
			break;
		case R.id.my_infos_layout:
			startActivity(new Intent(ctx, AccountProfileActivity.class));
			break;
		case R.id.change_pwd_layout:
			startActivity(new Intent(ctx, ModifyPwdActivity.class));
			break;
		case R.id.guanlian_devices_layout:
			startActivity(new Intent(ctx, DeviceAct.class));
			break;
		case R.id.share_devices_layout:
			startActivity(new Intent(this, ShareDevicesAct.class));
			break;
		case R.id.history_layout:
			startActivity(new Intent(ctx, WatchHistoryActivity.class));
			break;
		case R.id.question_layout:
			startActivity(new Intent(ctx, AdviceActivity.class));
			break;
		case R.id.check_update_layout:
			checkUpdate();
			break;
		case R.id.use_guide_layout:
			startActivity(new Intent(this, UseGuideAct.class));
			break;
		case R.id.about_us_layout:
			startActivity(new Intent(this, AboutUsAct.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Without a network neither branch runs and only a toast is shown.
		if (NetUtil.isNetAvailable(ctx)) {

			// An empty stored code means the server must be asked. Any other value starts the
			// download directly.
			if (flag.equals("")) {
				dialog = new MyProgressDialog(ctx);
				if (!dialog.isShowing()) {
					dialog.show();
				}
				try {
					// If building the request throws, the exception is printed and no request is
					// sent.
					String version = MDMUtils.getVersion(ctx,
							"com.dralenia.tvclient");
					// The body carries an action code plus a JSON string holding appcode and the
					// installed version of this package name.
					mJson = new JSONObject();
					mJson.put("appcode", "app");
					mJson.put("version", version);

					params = new RequestParams();
					// Id 1 is what makes the success callback offer the update dialog.
					params.requestId = 1;
					params.addBodyParameter("action", "1070");
					params.addBodyParameter("param", mJson.toString());

					requestData(params);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				downLoad();
			}

		} else {
			Tool.showToast(ctx, "请连接网络后重试！");
		}
	}

	/**
	 * 退出登录
	 */
	public void loginOut() {
		// Nothing is cleared until the user confirms and the chat SDK reports a successful logout.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("你确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alertDialog, int which) {

				DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

					@Override
					public void onSuccess() {
						// The work is moved onto the UI thread before starting activities and
						// cancelling the dialog.
						runOnUiThread(new Runnable() {
							public void run() {

								// Resets addressId, address and firstLogin in "userinfo". Each
								// change is committed with its own edit.
								mySharedPreferences = getSharedPreferences(
										"userinfo", Activity.MODE_PRIVATE);
								mySharedPreferences.edit()
										.putString("addressId", "").commit();
								mySharedPreferences.edit()
										.putString("address", "请选择家庭地址")
										.commit();
								mySharedPreferences.edit()
										.putString("firstLogin", "").commit();
								TvClientApplication.getInstanse()
										.deleteUserById();
								TvClientApplication.mInstance
										.clearSharedp();
								TvClientApplication.mInstance.exitApp(); // 退出应用
								startActivity(new Intent(ctx,
										WelcomeActivity.class)); // 跳转到登录界面
								alertDialog.cancel();

							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					// On a logout error no stored data is cleared and no screen is opened.
					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							public void run() {

							}
						});
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alertDialog, int which) {
				alertDialog.cancel();
			}
		});
		AlertDialog dig = builder.create();
		dig.show();
	}

	/**
	 * 检查更新
	 * 
	 * @param params
	 */
	public void requestData(final RequestParams params) {
		try {
			MyHttpRequest.sendPost(params,
					"http://api.tvclient.example:8080/zhiKey/appController.do?enterVipService",
					new ManagerCallBack<String>() {

						@Override
						public void onSuccess(String returnContent) {
							super.onSuccess(returnContent);
							// Cancelled before parsing, so the progress dialog closes even if
							// parsing the reply throws.
							if (dialog != null) {
								dialog.cancel();
							}

							CheckUpdateBean responseBean = JSON.parseObject(
									returnContent, CheckUpdateBean.class);
							if (responseBean != null) {
								if (responseBean.success) {
									if (params.requestId == 1) {
										try {
											checkUpdateDialog = new CheckUpdateDialog(
													ctx);

											// All three buttons close the dialog, and only the
											// right one goes on to downLoad.
											checkUpdateDialog
													.setListeners(new CheckUpdateDialog.onCallBackListener() {

														@Override
														public void rightBtn(
																CheckUpdateDialog dialog) {
															if (checkUpdateDialog != null) {
																checkUpdateDialog
																		.cancel();
															}
															downLoad();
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
											if (!checkUpdateDialog.isShowing()) {
												checkUpdateDialog.show();
											}
										} catch (Exception e) {
											Tool.showToast(ctx, "检查更新失败！");
											e.printStackTrace();
										}
									}
								} else {
									Tool.showToast(ctx, "版本已是最新");
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							// Concatenating with "" always passes a String, even when msg is null. The
							// server's "none" (no newer version) fails the request too.
							Tool.showToast(ctx, "none".equals(msg) ? "版本已是最新" : msg + "");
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
	 * Prepares the apk/ folder and an empty target file, shows the progress dialog, then starts
	 * the transfer thread. The package URL is fixed in the code. With no SD card, nothing happens
	 * at all.
	 */
	public void downLoad() {
		String newVersionUrl = "";
		try {

			String newVersionCode = mySharedPreferences.getString(
					"newVersionCode", "");

			String newVersionDesc = mySharedPreferences.getString(
					"newVersionDesc", "");

			newVersionUrl = "http://api.tvclient.example:8080/zhiKey/downloadAppController.do?download&softname=geek.apk";
			if (MDMUtils.isSDCardEnable() && !StringUtil.isEmpty(newVersionUrl)) {
				String apkPath = MDMUtils.getAppSDRootDir() + "apk/";
				File fDir = new File(apkPath);
				// 查看文件夹是否存在
				if (!fDir.exists()) {
					// mkdir creates only the last folder level, so the SD root itself must already
					// exist.
					fDir.mkdir();
				}
				// 创建文件对象
				final File f = new File(fDir, "zhikey.apk");
				// 查看文件是否存在
				if (!f.exists()) {
					f.createNewFile();
				}

				// Shown before the thread starts, so the first progress message has a dialog to
				// update.
				downLoadDialog = new DownLoadDialog(SettingAct.this);
				downLoadDialog.show();

				final String url = newVersionUrl;
				// The download runs on a worker thread. Looper.prepare lets the failure toast be
				// created there; once the download returns the looper is quit, so Looper.loop
				// returns and the thread ends.
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						downloadNewVersion(url, apkPath + "zhikey.apk");
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread started by downLoad. It streams the response into apkPath in 5 KB
	 * chunks, sends each percentage to handler as what 1, and sends what 2 once the stream ends.
	 */
	public void downloadNewVersion(String urlPath, final String apkPath) {

		try {
			// 1、创建URL对象
			URL url = new URL(urlPath);
			// 2、获取链接对象
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			// 3、配置链接属性
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection
					.setRequestProperty(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg,application/x-shockwave-flash, application/xaml+xml,application/vnd.ms-xpsdocument, application/x-ms-xbap,application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Referer", urlPath);
			connection.setRequestProperty("Charset", "UTF-8");
			connection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322;.NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			connection.setRequestProperty("Connection", "Keep-Alive");

			connection.connect();

			int size = connection.getContentLength();// 文件总长度
			int responseCode = connection.getResponseCode();
			// Only a 200 answer is written to disk.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 代表服务器正常响应
				// 5.1获取输入流
				InputStream inputStream = connection.getInputStream();
				if (inputStream != null) {
					// uri指向的文件路径下，读取流内容
					File file = new File(apkPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					// 文件操作
					if (file != null) {
						// 读取流数据写入这个文件中
						byte[] b = new byte[5 * 1024];
						int len = -1;
						int count = 0;
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						while ((len = inputStream.read(b)) != -1) {
							fileOutputStream.write(b, 0, len);
							count += len; // 累加当前下载进度

							// Worked example: with a size of 2,000,000 bytes, after 500,000 bytes
							// this gives (int)(0.25 * 100) = 25.
							progress = (int) (((float) count / size) * 100);
							// 通知更新进度条
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = progress;
							// handler is created when the activity is constructed, on the main
							// thread, so the dialog updates run there.
							handler.sendMessage(msg);
						}
						handler.sendEmptyMessage(2);

						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
			} else {
				// Any other answer fails the download as an exception does.
				throw new IOException("HTTP " + responseCode);
			}
		} catch (Exception e) {
			// Every exception lands here, including the IOException above. It shows a toast and
			// cancels the progress dialog from the worker thread.
			Tool.showToast(ctx, "网络异常，下载失败！");
			downLoadDialog.cancel();
			e.printStackTrace();
		}
	}

	/**
	 * What 1 carries a percent in arg1. What 2 marks completion; only when the dialog is still
	 * showing does it close it, show the toast and install from the same fixed path that downLoad
	 * wrote.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 下载中
				if (downLoadDialog != null) {
					downLoadDialog.updateDialog(msg.arg1);
				}
				break;
			case 2:
				// 下载成功
				if (downLoadDialog != null && downLoadDialog.isShowing()) {
					downLoadDialog.cancel();
					Toast.makeText(ctx, "下载完成！", Toast.LENGTH_LONG).show();
					File f = new File(MDMUtils.getAppSDRootDir() + "apk/"
							+ "zhikey.apk");
					if (f.exists()) {
						installApk(f);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If the signature check fails, the file is deleted and nothing is launched. Otherwise the
	 * system installer opens on a file Uri in a new task.
	 */
	public void installApk(File f) {
		if (!isSignedAsThisApp(f)) {
			Tool.showToast(ctx, "更新包校验失败！");
			f.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Accepts the archive only if its package name matches this app and its signature array equals
	 * the installed one element by element, in order. An unreadable archive, empty signatures or a
	 * missing installed package all give false.
	 */
	private boolean isSignedAsThisApp(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
