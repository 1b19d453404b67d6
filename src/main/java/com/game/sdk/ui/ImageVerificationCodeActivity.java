/*
 * Shows an ImageVerCodeView as the activity content and registers under
 * "ImageVerificationCodeActivity" in ActivityStackManager until onDestroy removes it and refreshes
 * the float view. setFinishOnTouchOutside is not called, so the platform default decides whether
 * an outside touch closes it.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.view.View;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.ImageVerCodeView;

/**
 * @ClassName: ImageVerificationCodeActivity
 */
public class ImageVerificationCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View view = new ImageVerCodeView(this).getContentView();
        pushView2Stack(view);

        ActivityStackManager.getInstance().putActivity("ImageVerificationCodeActivity", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeAndRefreshFloatView(this,
                "ImageVerificationCodeActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
