/*
 * Shows two QR codes for this TV's device id and signs the device in to the Easemob chat service
 * under that id. onCreateView binds the preferences and image views, and onActivityCreated then
 * reads the id. With no id it only shows a toast; otherwise it starts registration and draws the
 * codes. Registration runs on its own thread, saves the id to preferences on success and then logs
 * in; loginEaseMob loads groups and conversations on the UI thread.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.BaseFragment;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.dialog.CustomToast;
import com.dralenia.tvclient.utils.CreateQRImageUtils;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;

public class QrCodeFragment extends BaseFragment implements View.OnClickListener {

	View mainView;
	private ImageView device_id_img;
	private ImageView engineer_id_img;

	/**
	 * Static, but reassigned in every onCreateView; registerEasemob needs it set, which the
	 * onCreateView then onActivityCreated order ensures.
	 */
	private static SharedPreferences mySharedPreferences = null;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mySharedPreferences = getActivity().getSharedPreferences(
				"user_register_id_prefs", Context.MODE_PRIVATE);
		
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_qr_code, container,
					false);
		}

		device_id_img = (ImageView) mainView.findViewById(R.id.device_id_img);
		engineer_id_img = (ImageView) mainView
				.findViewById(R.id.engineer_id_img);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String tvId = MDMUtils.getDevicesType(getActivity());

		if (StringUtil.isEmpty(tvId)) {
			CustomToast.show("该设备不合法！", Toast.LENGTH_LONG);
		} else {
			registerEasemob(tvId);
			
			// Both codes are 400 by 400; the first encodes the id with a TVID: prefix, the second
			// the bare id.
			Bitmap deviveBitmap = CreateQRImageUtils.createQRImage(
					"TVID:" + tvId, 400, 400);
			Bitmap engineerBitmap = CreateQRImageUtils.createQRImage(tvId, 400,
					400);
			
			device_id_img.setImageBitmap(deviveBitmap);
			engineer_id_img.setImageBitmap(engineerBitmap);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}


	/**
	 * 注册EaseMob
	 */
	public void registerEasemob(final String tv_name) {

		// Account creation is a blocking server call, so it runs on a separate thread. tv_id is
		// saved only when creation succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 注册
					EMChatManager.getInstance().createAccountOnServer(
							tv_name, "YOUR_PASSWORD");
					// 保存用户名
					SharedPreferences.Editor et = mySharedPreferences.edit();
					et.putString("tv_id", tv_name);
					et.commit();

					loginEaseMob(tv_name);

				} catch (final EaseMobException e) {
					// Errors with any other code end the attempt with no login and no message.
					int errorCode = e.getErrorCode();
					// 用户已存在时直接登录
					if (errorCode == -1015) {
						loginEaseMob(tv_name);
					}
				}
			}
		}).start();
	}

	/**
	 * 登录EaseMob
	 *
	 * @param tv_name
	 */
	public void loginEaseMob(String tv_name) {
		// The callback may come off the UI thread, so loading is posted to the activity, and only
		// while the fragment is still attached. Login failures are ignored.
		EMChatManager.getInstance().login(tv_name, "YOUR_PASSWORD", new EMCallBack() {

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

}
