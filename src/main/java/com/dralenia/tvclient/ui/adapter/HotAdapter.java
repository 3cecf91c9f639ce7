/*
 * Lists AppInfo entries with a name, an icon and a download button. Tapping download logs an
 * analytics event. If AudioVedioPicList has a device address, the tap posts the app's download
 * address to that device's "customizationinstall" URL and turns the device's text reply into a
 * toast. With no address it opens a SearchDeviceDialog instead. One HttpUtils instance is shared
 * by the requests from all rows.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends MyBaseAdapter {
    private Context ctx;
    private List<AppInfo> listdata = new ArrayList<AppInfo>();
    private HttpUtils hu = new HttpUtils();
    LayoutInflater inflater;

    public HotAdapter(List<AppInfo> listdata, Context ctx) {
        this.ctx = ctx;
        this.listdata = listdata;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.all_app_listv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) contentView.findViewById(R.id.layout_listv_main_iv);
            viewHolder.btnInstall = (TextView) contentView.findViewById(R.id.layout_listv_main_btnUpdate);
            viewHolder.btnUninstall = (TextView) contentView.findViewById(R.id.layout_listv_main_btnUninstall);
            viewHolder.btnOpen = (TextView) contentView.findViewById(R.id.layout_listv_main_btn);
            viewHolder.tv = (TextView) contentView.findViewById(R.id.layout_listv_main_tvname);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // Set again on each bind so every row, recycled or not, shows the download button with the
        // label "下载".
        viewHolder.btnInstall.setVisibility(View.VISIBLE);
        viewHolder.btnInstall.setText("下载");
        viewHolder.tv.setText(listdata.get(position).getSoftname());
        // The icon loads through the application's display helper, with
        // R.drawable.default_pic_photo as the placeholder.
        TvClientApplication.mInstance.display(listdata.get(position).getSofticon(),
                viewHolder.iv, R.drawable.default_pic_photo, null);
        // A new listener is set on each bind and captures this position, so a recycled row sends
        // its current app's address.
        viewHolder.btnInstall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the Umeng analytics event "down_load_app" on every tap, whether or not a
                // device is known.
                MobclickAgent.onEvent(ctx, "down_load_app");
                // A null address means no device is known, so the else branch opens the device
                // search dialog.
                String ip = AudioVedioPicList.getip();
                if (ip != null) {
                    // The toast appears as soon as the request is sent, before the device has
                    // answered.
                    Toast.makeText(ctx, "下载中，请稍等。。。", Toast.LENGTH_LONG).show();
                    String url = AudioVedioPicList.getUrl("customizationinstall");
                    RequestParams params = new RequestParams();
                    // The device receives the app's softaddr in the "apkurl" body field.
                    params.addBodyParameter("apkurl", listdata.get(position).getSoftaddr());
                    // The device answers in bare text, not in the server's JSON envelope.
                    hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String returnContent = responseInfo.result;
                            // Only the replies "busy", "success" and "holdon" produce a toast; any
                            // other text is ignored.
                            if (returnContent.equals("busy")) {
                                Toast.makeText(ctx, "设备忙，请稍后重试！", Toast.LENGTH_SHORT).show();
                            } else if (returnContent.equals("success")) {
                                Toast.makeText(ctx, "命令发送成功！", Toast.LENGTH_SHORT).show();
                            } else if (returnContent.equals("holdon")) {
                                Toast.makeText(ctx, "正在安装，请稍候。。。。", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
                } else {
                    SearchDeviceDialog sdd = new SearchDeviceDialog(ctx);
                    sdd.showWindow();
                }
            }
        });

        return contentView;
    }

    /**
     * Cached in each row view's tag so recycled rows skip the five findViewById lookups.
     */
    static class ViewHolder {
        ImageView iv;
        TextView tv, btnInstall, btnUninstall, btnOpen;
    }

}
