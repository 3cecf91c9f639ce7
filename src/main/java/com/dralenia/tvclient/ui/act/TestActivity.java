/*
 * Activity that only shows the friends_circle_fragment layout.
 */
package com.dralenia.tvclient.ui.act;

import android.app.Activity;
import android.os.Bundle;

import com.dralenia.tvclient.R;

public class TestActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_circle_fragment);
    }


}
