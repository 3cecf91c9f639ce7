/*
 * Lists apps described by JSON objects carrying appname, url and pkgname, showing each app's name
 * and icon with an open button. Except for this client's own package, each row also has an
 * uninstall button. Both buttons send POST requests through one shared HttpUtils. Uninstall posts
 * the package name and ignores the reply. Open first fetches employee info, splits it, and then
 * posts the package name to the openapp endpoint, reporting the outcome with a toast.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;

import java.net.Socket;

public class AppAdapter extends BaseAdapter {
	private final String tag = AppAdapter.class.getSimpleName();

	Context ctx;
	LayoutInflater inflater;
	/**
	 * Each element is read with getJSONObject, so it must be a JSON object holding appname, url
	 * and pkgname. A missing key makes get return null, and the following toString then throws.
	 */
	JSONArray list = new JSONArray();
	HttpUtils hu = new HttpUtils();
	Bitmap bm = null;	
	static Socket client;

	public AppAdapter(Context ctx, JSONArray list) {
		this.ctx = ctx;
		this.list = list;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.all_app_listv_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) v
					.findViewById(R.id.layout_listv_main_iv);
			holder.btn = (TextView) v.findViewById(R.id.layout_listv_main_btn);
			holder.btnUninstall = (TextView) v.findViewById(R.id.layout_listv_main_btnUninstall);
			holder.tv = (TextView) v.findViewById(R.id.layout_listv_main_tvname);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		String appname = list.getJSONObject(position).get("appname").toString();
		holder.tv.setText(appname + "");
		// The icon address is built by passing the item's url value through
		// AudioVedioPicList.getUrl, the same helper used for the API endpoints.
		String url = AudioVedioPicList.getUrl(list.getJSONObject(position)
				.get("url").toString());
		TvClientApplication.mInstance.display(url, holder.iv, R.drawable.default_pic_photo, null);
		
		holder.btn.setVisibility(View.VISIBLE);		
		Log.d(tag, list.getJSONObject(position).get("pkgname").toString());
		Log.d(tag, appname);
		String pkgname = list.getJSONObject(position).get("pkgname").toString();
		// Only packages other than com.dralenia.tvclient show the uninstall button.
		if (pkgname != null && !"com.dralenia.tvclient".equals(pkgname))
			holder.btnUninstall.setVisibility(View.VISIBLE);
		else
			holder.btnUninstall.setVisibility(View.GONE);
		
		
		// Listeners are replaced on every bind and use the position captured from this call, so a
		// recycled row acts on the app it now shows.
		holder.btnUninstall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String pkgname = list.getJSONObject(position).get("pkgname").toString();
				uninstall(pkgname);
			}
		});
		
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String pkgname = list.getJSONObject(position)
						.get("pkgname").toString();
				String apiName = "openapp";
				String getUrl = AudioVedioPicList.getUrl(apiName);
				final String getEmpinfo = "getEmpinfo";
				final String urlGetempinfo = AudioVedioPicList.getUrl(getEmpinfo);
				// The employee-info request carries no body parameters; its reply is expected as
				// text with a comma between the phone and the serial number.
				hu.send(HttpRequest.HttpMethod.POST, urlGetempinfo,
						null,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (responseInfo != null) {
									try {
										// A reply without a comma makes index 1 throw; the
										// exception is only logged, and no openapp request is
										// sent.
										String[] phoneandNum = responseInfo.result.split("\\,");
										final String empPhone = phoneandNum[0];
										final String serialNum = phoneandNum[1];
										if (empPhone.isEmpty()) {
											openAppActivate(pkgname,empPhone,serialNum);
										}else{
											openAppActivate(pkgname,empPhone,serialNum);
										}
									} catch (Exception e) {
										Log.d("MyHttpRequest", "异常"
												+ e.toString());
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Shown when the employee-info request fails; openapp is then
								// never called.
								CustomToast.show("获取数据失败", Toast.LENGTH_LONG);
							}
						});
			}
		});

		return v;
	}

	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView btn;
		TextView btnUninstall;
	}


	public void uninstall(String pkgname) {
		String apiName = "uninstallapp";
		String url = AudioVedioPicList.getUrl(apiName);
		Log.d(tag, url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("pkgname", pkgname);
		// Both callbacks are empty, so neither success nor failure of the uninstall request gives
		// any feedback.
		hu.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
					}
				});
	}
	
	// 激活读取数据
	public void openAppActivate(String pkgname,String empPhone,String serialNum) {
		String apiName = "openapp";
		String url = AudioVedioPicList.getUrl(apiName);
		Log.d(tag, url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("pkgname", pkgname);
		// Only pkgname is posted. The toast reports whether the request itself succeeded, not what
		// the reply contains.
		hu.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomToast.show("命令发送成功！", Toast.LENGTH_LONG);
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						CustomToast.show("获取数据失败", Toast.LENGTH_LONG);
					}
				});
	}
}
