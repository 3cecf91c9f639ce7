/*
 * Small pop-up menu activity that closes when touched outside and offers three rows: close, open
 * the friend list, or open the scanner. The friend and scanner rows first check that
 * TvClientApplication holds an account, and show a login prompt otherwise. Every row finishes this
 * activity, whatever happened.
 */
package com.dralenia.tvclient.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.umeng.analytics.MobclickAgent;

public class HeadFunctionAct extends Activity implements View.OnClickListener {
    private LinearLayout llChart;
    private LinearLayout llFriends;
    private LinearLayout llSao;

    private TvClientApplication app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_function);
        initView();
        setOnListeners();
        // Lets a tap outside the window dismiss the menu.
        setFinishOnTouchOutside(true);
    }

    private void initView(){
        app = (TvClientApplication)getApplicationContext();
        llChart = (LinearLayout)findViewById(R.id.ll_chart);
        llFriends = (LinearLayout)findViewById(R.id.ll_myFriends);
        llSao = (LinearLayout)findViewById(R.id.ll_saoyisao);
    }
    public void setOnListeners(){
        llChart.setOnClickListener(this);
        llFriends.setOnClickListener(this);
        llSao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_chart:
                finish();
                break;
            case R.id.ll_myFriends:
                if(TvClientApplication.getInstanse().getmAccount()!=null){
                    startActivity(new Intent(this, FriendstAct.class));
                }else{
                    Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
                }
                // Finishing in both branches closes the menu whether the friend screen opened or
                // the login toast was shown.
                finish();
                break;
            case R.id.ll_saoyisao:
                // The analytics event is sent before the login check, so it counts taps from
                // logged-out users too.
                MobclickAgent.onEvent(this, "scan_link_device");
                if(TvClientApplication.getInstanse().getmAccount()!=null){
                    startActivityForResult(new Intent(this, MipcaActivityCaptureAct.class), 1);
                }else{
                    Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            default:
                break;
        }

    }
}
