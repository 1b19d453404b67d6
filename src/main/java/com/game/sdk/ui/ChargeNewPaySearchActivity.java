/*
 * Shows a ChargeNewPaySearchView as the activity content and keeps the activity registered under
 * "ChargeNewPaySearchActivity" in ActivityStackManager from onCreate until onDestroy, which also
 * refreshes the float view. A touch outside the window closes it.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.ChargeNewPaySearchView;

/**
 * @ClassName: ChargeNewPaySearchActivity
 */
@SuppressLint("NewApi")
public class ChargeNewPaySearchActivity extends BaseActivity {

    private ChargeNewPaySearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);

        searchView = new ChargeNewPaySearchView(this);
        pushView2Stack(searchView.getContentView());

        ActivityStackManager.getInstance().putActivity("ChargeNewPaySearchActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeAndRefreshFloatView(this,
                "ChargeNewPaySearchActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
