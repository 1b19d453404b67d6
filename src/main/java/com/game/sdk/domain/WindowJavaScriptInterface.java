/*
 * The constructor takes the activity but keeps no reference to it.
 */
package com.game.sdk.domain;

import android.app.Activity;

/**
 * The object PubWebView gives its own site's pages as "yyjyou". No page calls anything on it
 * yet, so it exposes no method.
 */
public class WindowJavaScriptInterface {

    public WindowJavaScriptInterface(Activity activity) {
    }
}
