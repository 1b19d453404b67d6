/*
 * Shows a FloatView as the activity content, publishes the running instance in a static field and
 * registers it with ActivityStackManager. On creation it requests CMS info through LoginView
 * unless YTAppService is already initialized. onDestroy normally deregisters the activity and
 * clears the instance, but ActivityStackManager.enabled can make it skip that once.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.YTAppService;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.FloatView;
import com.game.sdk.view.LoginView;

/**
 * @ClassName: FloatActivity
 */
@SuppressLint("NewApi")
public class FloatActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared only by a destroy that performs the stack removal; a skipped
     * destroy leaves it pointing at the destroyed activity.
     */
    public static FloatActivity instance;

    public void cmsNet() {
        // Skipped once YTAppService reports initialization, so recreating the activity does not
        // repeat the request.
        if (!YTAppService.initialized) {
            LoginView.cmsinfo(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        instance = this;
        View view = new FloatView(this).getContentView();
        pushView2Stack(view);
        ActivityStackManager.getInstance().putActivity("FloatActivity", this);

        cmsNet();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When enabled is false, this destroy skips the stack removal and keeps the instance. It
        // then turns the flag back on, so only one destroy is skipped.
        if (ActivityStackManager.enabled) {
            ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "FloatActivity");
            instance = null;
        } else {
            ActivityStackManager.enabled = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
