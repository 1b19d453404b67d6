/*
 * Shows a notice page in a WebView. The constructor sizes the layout, creates the JavaScript
 * bridge, sets up the WebView with that bridge and starts loading the notice URL. A background
 * thread checks the network and the URL's reachability, then posts the result to a Handler. The
 * Handler either loads the page or takes the close path, which the WebView client also takes on a
 * load error. Because jsInteraction is always created in the constructor, the close path calls
 * back(). back() does nothing until a listener is registered through getJsInteration().
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.ui.FullwebViewActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkUtil;

public class NoticeView extends BaseView {
    /**
     * Only messages with arg1 900 are handled. arg2 1 loads the URL carried in obj on the UI
     * thread; any other arg2 takes the close path.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            final String url = (String) message.obj;
            if (message.arg1 == 900) {
                if (message.arg2 == 1) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mWebView.loadUrl(url);
                        }
                    });
                } else {
                    if (jsInteraction != null) {
                        jsInteraction.back();
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        };
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (jsInteraction != null) {
                jsInteraction.back();
            } else {
                if (activity != null) {
                    activity.finish();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL starting with "http", which includes "https", opens in FullwebViewActivity
            // under the "clientUrl" extra. Returning true stops the WebView from navigating
            // itself. Other schemes return false and load in place.
            if (url.startsWith("http") || url.startsWith("https")) {
                Intent intent = new Intent(activity, FullwebViewActivity.class);
                intent.putExtra("clientUrl", url);
                activity.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
    };

    private Activity activity;

    public WebView mWebView;

    private JsInteration jsInteraction;

    public NoticeView(Activity activity) {
        this.activity = activity;

        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(this.activity,
                "layout", "sdk_notice_view"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1)
            setViewHeight(this.activity, true, false);
        else
            setViewHeight(this.activity, false, false);
        // Must be created before initWebView, which registers this object as the page's "android"
        // interface.
        jsInteraction = new JsInteration();
        initWebView();
        loadNotice();
    }

    private void loadNotice() {
        // The URL is read from YTAppService.noticeUrl. An empty value takes the close path.
        checkAndLoadUrl(YTAppService.noticeUrl);
    }

    // Checks reachability off the main thread, then loads the page or closes the view
    private void checkAndLoadUrl(final String url) {
        new Thread(new Runnable() {
            public void run() {
                boolean isCanloaded = false;
                // An empty URL or an unavailable network skips the probe and reports failure. Only
                // a URL that passes isUrlAccessible is loaded.
                if (TextUtils.isEmpty(url)
                        || !NetworkUtil.isNetworkAvailable(activity)) {
                    isCanloaded = false;
                } else {
                    isCanloaded = NetworkUtil.isUrlAccessible(url);
                }
                android.os.Message message = new android.os.Message();
                message.arg1 = 900;
                message.obj = url;
                if (isCanloaded) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                }
                messageHandler.sendMessage(message);

            }
        }).start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        mWebView = (WebView) contentView.findViewById(MResource.getIdByName(activity, "id", "wv_notice"));
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // 0 is a fully transparent colour, so the layout behind shows through the page.
        mWebView.setBackgroundColor(0); // 设置背景色
        // Page scripts can call android.back(), which needs JavaScript enabled below and the
        // @JavascriptInterface annotation on back().
        mWebView.addJavascriptInterface(jsInteraction, "android");
        mWebView.setWebViewClient(webViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);

    }

    public interface OnJsClickBackListener {
        void onBack();
    }

    /**
     * Bridge object exposed to page scripts; back() forwards to whichever listener was last set
     * and ignores the call when none is set.
     */
    public class JsInteration {

        public OnJsClickBackListener onListener;

        @JavascriptInterface
        public void back() {
            if (onListener != null) {
                onListener.onBack();
            }
        }

        public void setOnJsClickBackListener(OnJsClickBackListener onListener) {
            this.onListener = onListener;
        }

    }

    public JsInteration getJsInteration() {
        return jsInteraction;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    public void onBack() {

    }

}
