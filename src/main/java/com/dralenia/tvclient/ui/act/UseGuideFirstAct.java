/*
 * First-run guide screen: tapping the close icon opens MainAct and finishes this activity, so Back
 * from MainAct does not return to the guide.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

public class UseGuideFirstAct extends BaseActivity {
    private ImageView iv, ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidefitst);
        iv = (ImageView) findViewById(R.id.guidefirst_iv);
        ivClose = (ImageView) findViewById(R.id.guidefirst_ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts MainAct before finishing, so the task is never left without a visible
                // screen.
                startActivity(new Intent(UseGuideFirstAct.this, MainAct.class));
                finish();
            }
        });
    }
}
