/*
 * Shows a fixed about-us screen from its layout, sets the centre title to the Chinese for "About
 * us", and closes when the left title area is tapped.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

public class AboutUsAct extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_about_us);
        // Base view setup runs before initView, which relies on the title bar fields.
        initViews();
        initView();
    }

    private void initView(){
        tv_center_title.setText("关于我们");
        tv_left_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
