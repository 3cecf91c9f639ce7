/*
 * Holds process-wide state for the app, published through static fields in onCreate: the instance,
 * a main-thread Handler and a LocationClient. onCreate also starts the chat SDK, registers the two
 * chat broadcast receivers and tracks every live activity so exitApp can finish them all. The
 * logged-in user is not held in memory: its id lives in the "userinfo" preferences, and the
 * Account row is reloaded from the local database on every getmAccount call. The first-run flag
 * lives in a separate "appinfo" file, so clearing user data leaves it untouched.
 */
package com.dralenia.tvclient.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvclient.easemob.CMDBroadcastReceiver;
import com.dralenia.tvclient.easemob.NewMessageBroadcastReceiver;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.app.AppContext;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.imageloader.core.ImageLoader;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机端和电视端共用的 Application：当前用户、图片加载、定位、环信
 */
public class TvClientApplication extends Application {

	public static TvClientApplication mInstance;
	public static Context ctx;
	public static Handler handler;
	public static LocationClient mLocationClient;
	/** 发现页里被点开的那一条 */
	public static int position;
	/** 本次安装后第一次登录，登录后显示引导页 */
	public static boolean isfirstLogin;

	public ImageLoader imageLoader;
	public double latitude;
	public double longitude;
	public String devicelbs;
	public String lasttime;

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ctx = this;
		// Bound to the main looper, so work posted from any thread runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		AppContext.mMainContext = this;
		imageLoader = ImageLoader.getInstance();
		mLocationClient = new LocationClient(this);
		// The callback only overwrites latitude, longitude and devicelbs; until the first fix
		// arrives they stay 0.0, 0.0 and null.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				devicelbs = location.getAddrStr();
			}
		});
		// The chat SDK is initialised here, before the broadcast action names are read from its
		// chat manager below.
		DemoHXSDKHelper.getInstance().onInit(this);
		// 电视端：手机推来的图片、视频、弹幕、支付码（CMD）和语音弹幕（新消息）
		registerIm(new CMDBroadcastReceiver(), EMChatManager.getInstance().getCmdMessageBroadcastAction());
		registerIm(new NewMessageBroadcastReceiver(), EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Activities enter the list when created and leave it when destroyed, so it holds exactly
		// those not yet destroyed.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	private void registerIm(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		// The three-argument overload with RECEIVER_NOT_EXPORTED is used only from API 33, and it
		// limits delivery to broadcasts from this app; older releases take the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public static TvClientApplication getInstanse() {
		return mInstance;
	}

	public static TvClientApplication getIns() {
		return mInstance;
	}

	public void display(String uri, ImageView iv, int defaultResId, ImageLoadingListener listener) {
		imageLoader.displayImage(uri, iv, defaultResId, listener);
	}

	private SharedPreferences userinfo() {
		return getSharedPreferences("userinfo", MODE_PRIVATE);
	}

	/** 登录直接把 userid 写进 userinfo，所以每次都从那里读 */
	public String getUserId_2() {
		// Returns "" when no id has been stored, or after clearSharedp.
		return userinfo().getString("userid", "");
	}

	public void setUserId(String userId) {
		userinfo().edit().putString("userid", userId).commit();
	}

	/** 当前登录的用户，未登录时为 null */
	public Account getmAccount() {
		try {
			// Looks up the Account whose primary key equals the stored user id; a DbException is
			// printed and reported as null.
			return DbUtils.create(this).findById(Account.class, getUserId_2());
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Finds the row through getmAccount, which reads the stored user id, so this must run before
	 * clearSharedp removes that id or nothing is deleted.
	 */
	public void deleteUserById() {
		try {
			Account account = getmAccount();
			if (account != null) {
				DbUtils.create(this).delete(account);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void clearSharedp() {
		// Removes every key in "userinfo", including "userid"; the first-run flag in "appinfo"
		// survives.
		userinfo().edit().clear().commit();
	}

	public void exitApp() {
		// Iterates over a copy so that activities leaving the list while they finish cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	public boolean getisfrist() {
		// Defaults to true until setIsfirst has stored false.
		return getSharedPreferences("appinfo", MODE_PRIVATE).getBoolean("isfirst", true);
	}

	public void setIsfirst() {
		// Persists false with a synchronous commit, then raises the static isfirstLogin, which
		// lasts only for this process.
		getSharedPreferences("appinfo", MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
		isfirstLogin = true;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
}
