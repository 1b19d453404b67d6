/*
 * Gives SDK screens pushView2Stack, which replaces the whole content with one page. No earlier
 * page is kept, so going back means pushing that page again.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An SDK screen (dialog theme) that shows one BaseView page at a time.
 */
public class BaseActivity extends Activity {

    /** Shows the page as this screen's content, at the size its view's LayoutParams give. */
    protected void pushView2Stack(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that was never attached has no LayoutParams; it then fills the window.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(view, params);
    }
}
