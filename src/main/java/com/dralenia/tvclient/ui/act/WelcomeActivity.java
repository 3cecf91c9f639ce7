/*
 * Splash and sign-in screen. It starts an update service and builds a three-page image pager with
 * indicator dots. After a fixed three-second delay it opens MainAct if a stored Account exists for
 * the application's current user id, and otherwise fades in the login form. Login posts the phone
 * and password as a JSON string under action 1000, stores the returned account and token,
 * downloads the avatar in the background, then signs in to the chat service unless a chat session
 * already exists. After chat login it loads groups and conversations, starts a member-profile sync
 * without waiting for it, then either reveals the welcome frame through the handler or opens
 * MainAct.
 */
package com.dralenia.tvclient.ui.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.FriendInfoBean;
import com.dralenia.tvclient.beans.RegisterReturn;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.service.UpdateService;
import com.dralenia.tvclient.ui.act.account.ForgetPwdActivity;
import com.dralenia.tvclient.ui.act.account.RegisterActivity;
import com.dralenia.tvclient.ui.dialog.DefaultDig;
import com.dralenia.tvclient.utils.PicDownloadUtils;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.LogUtil;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = WelcomeActivity.class.getSimpleName();
	private ImageView iv;
	private FrameLayout fl;
	private ViewPager vp;
	private Button btn;
	/**
	 * Pages of the guide pager, in display order. The adapter reads its size and items directly,
	 * so it must be filled before vp.setAdapter.
	 */
	List<ImageView> list = new ArrayList<ImageView>();
	private View view1, view2, view3,view4;
	/**
	 * Indicator dots, index-matched to list. Only three are added, one per page, and the fourth
	 * dot view is hidden.
	 */
	List<View> listview = new ArrayList<View>();
	private LinearLayout layoutLogin;
	private EditText etUserName, etPwd;
	private TextView tvForgetpwd;
	Button btnLogin, btnRegister;
	private Context ctx;
	private Intent service;
	private List<EMGroup> emGroups;
	private SharedPreferences sp;
	/**
	 * Stored account for the current user id, loaded in onCreate. Null means the login form is
	 * shown after the delay instead of MainAct.
	 */
	Account account;
	private DbUtils dbUtils = null;
	private String userid = "";
	/**
	 * Login progress dialog. It is dismissed on HTTP failure, chat login success or chat login
	 * error.
	 */
	ProgressDialog pdg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ctx = this;
		Log.d(tag, "进入welcomeactivity");
		// initView must run first, because initGuideView and initListener use the views it looks
		// up.
		initView();
		initGuideView();
		initListener();
		pdg = DefaultDig.newDig(ctx, "登录中", "请稍等");
		dbUtils = DbUtils.create(ctx);
		userid = TvClientApplication.getInstanse().getUserId_2();
		try {
			// Looks up the account row by the application's current user id. A DbException leaves
			// account null, which is handled the same as having no saved login.
			account = dbUtils.findById(Account.class, userid);
		} catch (DbException e2) {
			e2.printStackTrace();
		}

		if (TvClientApplication.mInstance.getisfrist()) {
			TvClientApplication.mInstance.setIsfirst();
		}
		service = new Intent(this, UpdateService.class);
		startService(service);
		// Sleeps three seconds on a worker thread so the splash animation keeps running, then
		// switches to the UI thread to choose between the login form and MainAct.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (account == null) {

							// 开始动画
							final AlphaAnimation animation = new AlphaAnimation(
									0, 1);
							// 600 ms fade of the login form from fully transparent (0) to opaque
							// (1).
							animation.setDuration(600);
							layoutLogin.setAnimation(animation);
							layoutLogin.setVisibility(ViewGroup.VISIBLE);
						} else {
							dropToMainActivity();
						}
					}
				});
			}
		}).start();

		TvClientApplication.mLocationClient.start();
		service = new Intent(this, UpdateService.class);
		startService(service);
	}

	/**
	 * Index of the highlighted dot. It starts at 0 because the pager opens on the first page.
	 */
	private int last = 0;

	private void initGuideView() {
		// 对导航栏添加容器
		view1 = findViewById(R.id.welcome_point1);
		view2 = findViewById(R.id.welcome_point2);
		view3 = findViewById(R.id.welcome_point3);
		view4 = findViewById(R.id.welcome_point4);
		listview.add(view1);
		listview.add(view2);
		listview.add(view3);
		view4.setVisibility(View.GONE);

		ImageView iv1 = new ImageView(ctx);
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		TvClientApplication.mInstance.display("drawable://2130838119", iv1, 
				R.drawable.default_pic_photo, null);
		list.add(iv1);
		ImageView iv2 = new ImageView(ctx);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		TvClientApplication.mInstance.display("drawable://2130838118", iv2, 
				R.drawable.default_pic_photo, null);
		list.add(iv2);
		ImageView iv3 = new ImageView(ctx);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		TvClientApplication.mInstance.display("drawable://2130838120", iv3, 
				R.drawable.default_pic_photo, null);
		list.add(iv3);
		vp.setAdapter(pagerada);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Moves the highlight: the new dot is checked, the previous one reset, then last
				// is updated so the next change knows which dot to clear.
				listview.get(position).setBackgroundResource(
						R.drawable.welcomepointchecked);
				listview.get(last)
						.setBackgroundResource(R.drawable.welcomepointnormal);
				last = position;
				// The entry button appears only on the last page (index 2 of three); swiping back
				// hides it again.
				if (position == 2) {
					btn.setVisibility(View.VISIBLE);
				} else
					btn.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Each position adds the same prebuilt ImageView from list and returns it as the page key.
	 * This lets isViewFromObject compare by identity, and destroyItem only detaches the view, so
	 * it can be re-added later.
	 */
	PagerAdapter pagerada = new PagerAdapter() {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	private void initView() {
		iv = (ImageView) findViewById(R.id.welcome_ivAnimation);
		// The layout's image must be a frame animation drawable, or this cast fails.
		AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
		ad.start();
		fl = (FrameLayout) findViewById(R.id.welcome_fl);
		vp = (ViewPager) findViewById(R.id.welcome_vp);
		btn = (Button) findViewById(R.id.welcome_btn);
		layoutLogin = (LinearLayout) findViewById(R.id.welcome_layout_login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		tvForgetpwd = (TextView) findViewById(R.id.tvForgetpwd);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
	}

	private void initListener() {
		btn.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvForgetpwd.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Stops the update service whenever the screen leaves view, including after it finishes
		// during navigation.
		stopService(service);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void dropToMainActivity() {
		Intent intent = new Intent(this, MainAct.class);
		startActivity(intent);
		// finish removes this screen, so pressing Back in MainAct does not return to the splash.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.welcome_btn:
			// The entry button, shown only on the last guide page, opens UseGuideFirstAct and
			// closes this screen.
			startActivity(new Intent(this, UseGuideFirstAct.class));
			finish();
			break;
		case R.id.tvForgetpwd:
			startActivity(new Intent(ctx, ForgetPwdActivity.class));
			break;
		case R.id.btnLogin:
			login();

			break;
		case R.id.btnRegister:
			startActivity(new Intent(ctx, RegisterActivity.class));
			break;

		default:
			break;
		}
	}

	private void login() {
		// 1.检查数据是否有效
		// 2.发送数据
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before validation so toasts and the progress dialog are not covered.
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		final String username = etUserName.getText().toString();
		String password = etPwd.getText().toString();
		// An empty username or password stops here with a toast, before the dialog is shown or any
		// request is sent. Input is not trimmed, so a single space passes.
		if (username.isEmpty()) {
			Tool.showToast(WelcomeActivity.this, "用户名不能为空");
			return;
		}

		if (password.isEmpty()) {

			Tool.showToast(WelcomeActivity.this, "密码不能为空");
			return;
		}
		if (pdg != null) {
			pdg.show();
		}
		// action=1000/param========action 用户行为代码 1000 为login param 用户数据 map
		// 所有参数必须为string
		Map<String, String> paramsValue = new HashMap<String, String>();
		paramsValue.put("phone", username);
		paramsValue.put("password", password);
		// The body has two form fields: action and the whole credential map serialized as one JSON
		// string, e.g. {"phone":"...","password":"..."}.
		final String paramsValueJson = Tool.map2JsonString(paramsValue);

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1000");
		params.addBodyParameter("param", paramsValueJson);

		MyHttpRequest.sendPost(params, "http://tvserver.example:8080/zhiKey/appController.do?enterVipService",
				new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						// getObj is the account row: it is upserted into the database, and its id,
						// together with the token, is written to the userinfo preferences.
						RegisterReturn registerReturn = JSON.parseObject(
								returnContent, RegisterReturn.class);
						try {
							// Recreates dbUtils from the application context if it is null.
							if (dbUtils == null) {
								dbUtils = DbUtils
										.create(TvClientApplication.mInstance);
							}
							dbUtils.saveOrUpdate(registerReturn.getObj());
						} catch (DbException e) {
							e.printStackTrace();
						}
						// 根据返回的userid 将其设为共享变量
						sp = getSharedPreferences("userinfo", MODE_PRIVATE);
						sp.edit()
								.putString("userid",
										registerReturn.getObj().getId())
								.commit();

						sp.edit().putString("token", registerReturn.getToken())
								.commit();
						// The avatar downloads on its own thread and is not awaited. It is saved
						// as temp.png under the app storage root, and a failure is only logged.
						if (StringUtil.isNotEmpty(registerReturn.getObj()
								.getHeadimg())) {
							final String headimg = registerReturn.getObj()
									.getHeadimg();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										PicDownloadUtils.downloadPics(headimg,
												"temp.png",
												MDMUtils.getAppSDRootDir());
										Log.d(tag, "头像下载成功");
									} catch (Exception e) {
										e.printStackTrace();
										e.printStackTrace();
										Log.d(tag,
												"头像下载失败"
														+ e.toString());
									}
								}
							}).start();

						}

						// Chooses the next step off the main thread. An existing chat session goes
						// straight to MainAct; otherwise chat login runs.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (DemoHXSDKHelper.getInstance().isLogined()) {
									dropToMainActivity();
								} else {
									loginToHx();
								}
							}
						}).start();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						// On HTTP failure the message is shown and the dialog dismissed, so the
						// user can try again.
						LogUtil.d(tag, "登录失败" + msg);
						Tool.showToast(ctx, "" + msg);
						pdg.dismiss();
					}
				});

	}

	public void loginToHx() {
		// Reads the credentials from the fields again at call time, not the values that login
		// validated.
		final String username = etUserName.getText().toString();
		String password = etPwd.getText().toString();
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				if (pdg != null) {
					pdg.dismiss();
				}
				// Groups and conversations load before updateGroup is started. Any exception shows
				// the failure toast and returns, skipping navigation.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					updateGroup();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// When isfirstLogin is set, the handler reveals the welcome frame instead of
				// opening MainAct. The handler ignores the message code 1000.
				if (TvClientApplication.isfirstLogin) {
					handler.sendEmptyMessage(1000);
				} else {
					dropToMainActivity();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pdg.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Login_failed)
										+ message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	protected void updateGroup() {
		// Runs on a new thread because it makes server calls. Each joined group is fetched in
		// full, stored locally, and its members collected; members who appear in several groups
		// are kept more than once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> listMembers = new ArrayList<String>();
					List<EMGroup> groups = EMGroupManager.getInstance()
							.getGroupsFromServer();
					for (EMGroup emGroup : groups) {
						EMGroup returnGroup = EMGroupManager.getInstance()
								.getGroupFromServer(emGroup.getGroupId());
						EMGroupManager.getInstance()
								.createOrUpdateLocalGroup(returnGroup);
						listMembers.addAll(returnGroup.getMembers());
					}
					requestData(listMembers);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void requestData(List<String> listMembers) {
		String phoneStr = "";
		// Joins the members with commas, e.g. [a, b, c] becomes "a,b,c". An empty list gives an
		// empty string.
		for (int i = 0; i < listMembers.size(); i++) {
			if (i == 0) {
				phoneStr += listMembers.get(i);
			} else {
				phoneStr += ("," + listMembers.get(i));
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("phones", phoneStr);
		MyHttpRequest.sendPost(params, HttpApi.getUrl("personController/getUsersByPhones.do"), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				try {
					// Expects the profiles as a JSON array string under obj. They are upserted
					// into the database through a new DbUtils instance.
					JSONObject jObj = new JSONObject(returnContent);
					List<FriendInfoBean> listFib = new ArrayList<FriendInfoBean>();
					listFib = JSON.parseArray(jObj.getString("obj"),
							FriendInfoBean.class);
					DbUtils dbUtils = DbUtils.create(TvClientApplication.mInstance);
					dbUtils.saveOrUpdateAll(listFib);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
			}
		});
	}

	/**
	 * For any message it receives, hides the login form and fades in the welcome frame over 300
	 * ms.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			layoutLogin.setVisibility(View.GONE);
			final AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			fl.setAnimation(animation);
			fl.setVisibility(View.VISIBLE);
		}
	};
}
