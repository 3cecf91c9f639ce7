/*
 * Shows the usage guide image under the title "使用指南" (User guide); tapping the title bar's left
 * area closes the screen.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

public class UseGuideAct extends BaseActivity {
    private ImageView useGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_use_guide);
        // The base initViews runs first, presumably to set up the shared title views that initView
        // then uses.
        initViews();
        initView();
    }

    private void initView() {
        tv_center_title.setText("使用指南");
        useGuide = (ImageView) findViewById(R.id.use_guide);
        tv_left_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
