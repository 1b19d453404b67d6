/*
 * Shows an SDK web page with a title bar inside a WebView. It exposes a JavaScript bridge only to
 * pages on the SDK's app host and injects session cookies before each load. The constructor sizes
 * and styles the view, reads url and title from the Intent, builds the WebView in inItView, then
 * attaches the client and loads the page in inItData. Every navigation goes through
 * shouldOverrideUrlLoading, which refreshes cookies and the bridge before loading the URL itself.
 * The back button walks the WebView history and, once no history is left, closes the activity and
 * may reopen a float-window screen chosen by the title.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.WindowJavaScriptInterface;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.DataFetcher;

public class PubWebView extends BaseView {
    public static final String TAG = "PubWebView";
    private Activity activity;
    private LinearLayout webContainer;
    private Intent intent;
    /**
     * url keeps the first page from the Intent; syncCookie always registers cookies against it,
     * even after the WebView has moved to other pages.
     */
    private String url = "";
    private String title = "";
    public WebView webview;

    private TextView titleView;
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    /**
     * Created once in inItView and then added or removed as pages change, so the same instance
     * serves every page it is exposed to.
     */
    private WindowJavaScriptInterface jsInterface;

    public PubWebView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "new_webview"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(this.activity, true, false);
        } else {
            setViewHeight(this.activity, false, false);
        }
        setTitlebackground(this.activity);
        getIntent();
        inItView();
        inItData();
    }

    /**
     * Parses the URL and needs an http or https scheme with a host that equals the SDK app host or
     * ends in "." plus that host, compared in lower case. Null input, or a URL with no host such
     * as "about:blank", returns false.
     */
    private boolean isAppPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        host = host.toLowerCase();
        return (scheme.equals("https") || scheme.equals("http"))
                && (host.equals("app.gamesdk.example") || host.endsWith(".app.gamesdk.example"));
    }

    /**
     * The bridge name "yyjyou" is attached only while the page about to load passes isAppPage; any
     * other page gets it removed, so a page never keeps the bridge from an earlier one.
     */
    private void updateJavascriptInterface(String pageUrl) {
        if (jsInterface != null && isAppPage(pageUrl)) {
            webview.addJavascriptInterface(jsInterface, "yyjyou");
        } else {
            webview.removeJavascriptInterface("yyjyou");
        }
    }

    /**
     * When a network is available the normal cache mode is used; offline, cached copies are served
     * before trying the network.
     */
    private void applyCacheMode(WebView webView) {
        if (NetworkUtil.isNetworkAvailable(webView.getContext()))
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public void back() {
        if (webview != null) {
            // canGoBack guarantees an earlier history entry, so getCurrentIndex() - 1 is at least
            // 0. The bridge is set for that earlier page before goBack runs.
            if (webview.canGoBack()) {
                WebBackForwardList history = webview.copyBackForwardList();
                updateJavascriptInterface(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                // Going back prefers the cache so the earlier page reappears without a refetch;
                // onPageFinished later applies applyCacheMode to restore the mode.
                webview.getSettings().setCacheMode(
                        android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webview.goBack();
            } else {
                // With no history, or no WebView at all, back leaves the screen through startlast.
                startlast();
            }
        } else {
            startlast();
        }
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public void getIntent() {
        intent = activity.getIntent();
        if (intent != null) {
            if (intent.getStringExtra("url") != null) {
                url = intent.getStringExtra("url");
            }
            if (intent.getStringExtra("title") != null) {
                title = intent.getStringExtra("title");
            }
        }
    }

    public void inItData() {
        titleView.setText(title);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {

                super.onPageFinished(webView, url);
                Logger.msg("onPageFinished");
                applyCacheMode(webview);
                // The check is a plain substring match on the host name, looser than isAppPage,
                // and the try/catch keeps a failed close from escaping the callback.
                if (url != null && url.contains("app.gamesdk.example")) {
                    try {
                        LoadingDialog.close();
                    } catch (Exception e) {
                        Log.e("catch", "err: ", e);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url,
                                      Bitmap bitmap) {

                super.onPageStarted(webView, url, bitmap);
                Logger.msg("onPageStarted");
                if (url != null && url.contains("app.gamesdk.example")) {
                    // The isShowing check keeps repeated page starts from stacking several loading
                    // dialogs.
                    if (!LoadingDialog.isShowing()) {
                        LoadingDialog.show(activity, "加载中...");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                // The whole WebView is hidden on a load error, and nothing in this class shows it
                // again.
                webview.setVisibility(View.GONE);

                Log.e("gamesdk", "onReceivedError加载异常 code = " + errorCode);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
                Log.e("gamesdk", "onReceivedSslError code = " + "证书校验");
                // Never continue over a failed certificate check
                handler.cancel();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.msg("shouldOverrideUrlLoading");
                // In this method the url parameter hides the field, but syncCookie reads the
                // field, so cookies are reset against the first page before each navigation.
                syncCookie();
                updateJavascriptInterface(url);
                // The client loads the URL itself and returns true, so the bridge and cookie
                // updates above always come before the load.
                webview.loadUrl(url);
                return true;
            }
        });
        // Cache mode and cookies must be set before this first load, or the first request goes out
        // without the session cookies.
        applyCacheMode(webview);
        syncCookie();
        webview.loadUrl(url);
        webview.requestFocus();

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void inItView() {
        titleLeft = (RelativeLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "title_left_linear"));
        titleView = (TextView) contentView.findViewById(MResource
                .getIdByName(activity, "id", "title_name"));
        titleRight = (RelativeLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "title_right"));

        webContainer = (LinearLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "web_lin"));

        // Built on the application context; JavaScript and DOM storage are on, and the app cache
        // is off.
        webview = new WebView(activity.getApplicationContext());
        //启用JavaScript支持
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");

        jsInterface = new WindowJavaScriptInterface(activity);
        // getIntent has already run, so the bridge decision here uses the page that will be loaded
        // first.
        updateJavascriptInterface(url);
        if (webContainer != null) {
            webContainer.addView(webview);
        }

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Left button goes back through the history, while the right button finishes the Activity
        // at once and skips startlast's float-window step.
        if (v.getId() == titleLeft.getId()) {
            back();
        } else if (v.getId() == titleRight.getId()) {
            activity.finish();
        }
    }

    public void startlast() {
        ActivityStackManager.getInstance().removeActivity("PubWebActivity");
        // Titles are compared exactly: four of them reopen the float menu, "我的消息" reopens the
        // messages screen, and any other title only closes the activity.
        if (title.equals("消息") || title.equals("攻略") || title.equals("论坛") || title.equals("客服")) {
            FloatWindowManager.getInstance(activity).showMenu(activity);
        } else if (title.equals("我的消息")) {
            FloatWindowManager.getInstance(activity).showMessages(activity);
        }
    }

    public void syncCookie() {
        // The stored session value is read under YTAppService.sessionCookieName; when it is
        // missing, "" is used, giving an empty JSESSIONID.
        String cookie = YTSDKManager.preferencesUtil.getString(YTAppService.sessionCookieName, "");
        try {
            CookieSyncManager.createInstance(activity);
            CookieManager cm = CookieManager.getInstance();
            // All cookies in the WebView cookie store are cleared first, so only the two cookies
            // set below are present afterwards.
            cm.removeAllCookie();
            cm.setAcceptCookie(true);
            cm.setCookie(url, "JSESSIONID=" + cookie + "; domain=app.gamesdk.example; path=/");
            // The log line masks the session value rather than printing it.
            Logger.msg("cookie=JSESSIONID=***; domain=app.gamesdk.example; path=/");
            cm.setCookie(url, "HUOSHUID=" + DataFetcher.sessionId + "; domain=app.gamesdk.example; path=/");
            // The result of getCookie is discarded; sync then flushes the cookie store. Any
            // exception in these steps is logged and swallowed, so the page still loads, just
            // without the cookies.
            cm.getCookie(url);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        }
    }

}
