/*
 * Binds one app category per grid row: a title, a More link and four fixed app slots taken from
 * indexes 0 to 3 of the category's app list. Tapping More opens the category's full list, and
 * tapping an icon opens that app's detail screen. Tapping an install label passes the app's
 * download address to download, which posts it to a TV device. download needs a device address
 * from AudioVedioPicList; without one it shows the device search dialog and sends nothing. getView
 * also records the last bound position in the public currentPosition field.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.beans.classifyObj;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.act.AppDetailAct;
import com.dralenia.tvclient.ui.act.ClassifyMoreActivity;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends MyBaseAdapter {
    private LayoutInflater inflater;
    private Context ctx;
    private List<classifyObj> listdata = new ArrayList<classifyObj>();
    /**
     * Width passed in by the caller; in this adapter it is only written to the log on each bind.
     */
    private int width;
    /**
     * Set to the position of the most recent getView call, which follows binding order rather than
     * the row tapped or centred on screen.
     */
    public int currentPosition;

    public ClassifyAdapter(List<classifyObj> listdata, Context ctx, int width) {
        this.ctx = ctx;
        this.listdata = listdata;
        this.width = width;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listdata.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View currentView, ViewGroup arg2) {
        currentPosition = position;
        ViewHolder holder;
        if (null == currentView) {
            currentView = inflater.inflate(R.layout.gridview_item_classify, null);
            holder = new ViewHolder();
            holder.item_layout = (LinearLayout) currentView.findViewById(R.id.item_layout);
            holder.iv = (ImageView) currentView.findViewById(R.id.item_classify_iv);
            holder.iv1 = (ImageView) currentView.findViewById(R.id.item_classify_iv1);
            holder.iv2 = (ImageView) currentView.findViewById(R.id.item_classify_iv2);
            holder.iv3 = (ImageView) currentView.findViewById(R.id.item_classify_iv3);
            holder.tvName = (TextView) currentView.findViewById(R.id.item_classify_tvName);
            holder.tvName1 = (TextView) currentView.findViewById(R.id.item_classify_tvName1);
            holder.tvName2 = (TextView) currentView.findViewById(R.id.item_classify_tvName2);
            holder.tvName3 = (TextView) currentView.findViewById(R.id.item_classify_tvName3);
            holder.tvInstall = (TextView) currentView.findViewById(R.id.item_classify_tvInstall);
            holder.tvInstall1 = (TextView) currentView.findViewById(R.id.item_classify_tvInstall1);
            holder.tvInstall2 = (TextView) currentView.findViewById(R.id.item_classify_tvInstall2);
            holder.tvInstall3 = (TextView) currentView.findViewById(R.id.item_classify_tvInstall3);
            holder.tvTitle = (TextView) currentView.findViewById(R.id.item_classify_tvType);
            holder.tvMore = (TextView) currentView.findViewById(R.id.item_classify_more);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        Log.e("width", "" + width);
        // Each category must hold at least four apps: indexes 0 to 3 are read unguarded, so a
        // shorter list makes getView throw IndexOutOfBoundsException.
        final List<AppInfo> appinfolist = listdata.get(position).getSoftlist();
        holder.tvTitle.setText("" + listdata.get(position).getClassify());
        // Icons load through the application's display call with default_pic_photo as the
        // placeholder.
        TvClientApplication.mInstance.display(appinfolist.get(0).getSofticon(), holder.iv, R.drawable.default_pic_photo, null);
        TvClientApplication.mInstance.display(appinfolist.get(1).getSofticon(), holder.iv1, R.drawable.default_pic_photo, null);
        TvClientApplication.mInstance.display(appinfolist.get(2).getSofticon(), holder.iv2, R.drawable.default_pic_photo, null);
        TvClientApplication.mInstance.display(appinfolist.get(3).getSofticon(), holder.iv3, R.drawable.default_pic_photo, null);
        holder.tvName.setText(appinfolist.get(0).getSoftname());
        holder.tvName1.setText(appinfolist.get(1).getSoftname());
        holder.tvName2.setText(appinfolist.get(2).getSoftname());
        holder.tvName3.setText(appinfolist.get(3).getSoftname());
        // Listeners are rebuilt on every bind so a recycled view opens the category and apps of
        // the row it now shows; each one captures position or the final appinfolist.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ctx, ClassifyMoreActivity.class);
                // The next screen receives the category name as the classify extra.
                intent.putExtra("classify", listdata.get(position).getClassify());
                ctx.startActivity(intent);
            }
        });
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ctx, AppDetailAct.class);
                // The detail screen receives the app's softid as the appId extra.
                intent.putExtra("appId", appinfolist.get(0).softid);
                ctx.startActivity(intent);
            }
        });
        holder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ctx, AppDetailAct.class);
                intent.putExtra("appId", appinfolist.get(1).softid);
                ctx.startActivity(intent);
            }
        });
        holder.iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the third and fourth icons log the down_load_app analytics event before
                // opening the detail screen.
                MobclickAgent.onEvent(ctx, "down_load_app");
                Intent intent = new Intent(ctx, AppDetailAct.class);
                intent.putExtra("appId", appinfolist.get(2).softid);
                ctx.startActivity(intent);
            }
        });
        holder.iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(ctx, "down_load_app");
                Intent intent = new Intent(ctx, AppDetailAct.class);
                intent.putExtra("appId", appinfolist.get(3).softid);
                ctx.startActivity(intent);
            }
        });
        // Each install label gets its own listener, bound to one AppInfo by installOnTv.
        holder.tvInstall.setOnClickListener(installOnTv(appinfolist.get(0)));
        holder.tvInstall1.setOnClickListener(installOnTv(appinfolist.get(1)));
        holder.tvInstall2.setOnClickListener(installOnTv(appinfolist.get(2)));
        holder.tvInstall3.setOnClickListener(installOnTv(appinfolist.get(3)));
        return currentView;
    }

    /**
     * Captures the given app so a click sends that app's download address, read from it at click
     * time.
     */
    private View.OnClickListener installOnTv(final AppInfo app) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                download(app.getSoftaddr());
            }
        };
    }

    /**
     * 下载并安装
     */
    public void download(String apkurl) {
        // A null address means no device is known, so the else branch opens SearchDeviceDialog
        // instead of posting.
        String ip = AudioVedioPicList.getip();
        if (ip != null) {
            Tool.showToast(ctx, "下载中，请稍等。。。");
            // The endpoint is built by AudioVedioPicList from the name customizationinstall, and
            // the apk address goes in the body as apkurl.
            String url = AudioVedioPicList.getUrl("customizationinstall");
            HttpUtils hu = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("apkurl", apkurl);
            // The request is asynchronous: the toast above shows before any reply arrives, and a
            // failure produces no message.
            hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String returnContent = responseInfo.result;
                    // The reply is compared as exact text: busy, success and holdon each show
                    // their own toast, and any other content shows nothing.
                    if (returnContent.equals("busy")) {
                        Toast.makeText(ctx, "设备忙，请稍后重试！", Toast.LENGTH_SHORT).show();
                    } else if (returnContent.equals("success")) {
                        Toast.makeText(ctx, "命令发送成功！", Toast.LENGTH_SHORT).show();
                    } else if (returnContent.equals("holdon")) {
                        Toast.makeText(ctx, "正在安装，请稍候。。。。", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            SearchDeviceDialog sdd = new SearchDeviceDialog(ctx);
            sdd.showWindow();
        }
    }

    /**
     * Caches the row's title and More link, plus the icon, name and install label of each of the
     * four app slots.
     */
    static class ViewHolder {
        ImageView iv, iv1, iv2, iv3;
        TextView tvName, tvName1, tvName2, tvName3;
        TextView tvInstall, tvInstall1, tvInstall2, tvInstall3;
        TextView tvTitle, tvMore;
        public LinearLayout item_layout;
    }
}
