/*
 * Reacts to Wi-Fi state broadcasts by reading the state from the wifi_state extra. When Wi-Fi is
 * disabled and the small floating window is showing, it posts the window's removal to the
 * application's handler. Every other state is ignored.
 */
package com.dralenia.tvclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.windows.MyWindowManager;

public class NetReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getExtras().getInt("wifi_state");
        switch (status) {
            case WifiManager.WIFI_STATE_DISABLED:
                if(MyWindowManager.isWindowShowing())
                {
                    //关闭悬浮窗
                    TvClientApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager.removeSmallWindow(TvClientApplication.ctx);
                        }
                    });
                }
                break;
        }
    }
}
