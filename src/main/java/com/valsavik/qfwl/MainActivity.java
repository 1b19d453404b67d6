/*
 * Shows a start image over a WebView and, once the SDK reports a successful init, opens its login
 * dialog. On login success, the WebView loads the game page with the member id, token and manifest
 * app id as query parameters, and the start image fades out. onCreate must run initView and the
 * one-argument-free initWebView before initData, because the login callbacks use imageView and
 * webView. Same-host links are reloaded with a Referer header that tracks the previous in-app URL,
 * and all other links go to the system. The back key exits only through the SDK's confirm dialog.
 */
package com.valsavik.qfwl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.sdk.AndroidToJs;
import com.game.sdk.ClickCallback;
import com.game.sdk.TouTiaoUtil;
import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.InitCallback;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

    public ImageView imageView;
    public YTSDKManager ttwsdkmanager;
    public WebView webView;
    public RelativeLayout content_Relative;
    /**
     * Starts as a fixed value and is replaced by each same-host URL as it loads, so each request
     * sends the previous in-app URL as its Referer.
     */
    String referer = "https://sdk.platform.example";
    String gameUrl = "https://h5.games.example/platform/portal/login/89";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        /**
         * 打印log日志，上线请注释掉
         */
        Logger.setLog(true);
        initView ();
        initWebView();
        // Called on the UI thread, so runOnUiThread runs initData at once, after both views are
        // set up.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }
    /**
     * 初始化webview
     */
    private void initWebView() {
        // Only configures the view; nothing is loaded until the three-argument initWebView runs
        // after login.
        content_Relative = findViewById(R.id.content_Relative);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);//支持js
        webView.getSettings().setDomStorageEnabled(true); //保存数据在本地
        /** 与js交互 */
        webView.addJavascriptInterface(new AndroidToJs(this,webView),"AndroidWebView");

    }

    /**
     * 初始化启动图，点击后登录
     */
    private void initView() {
        imageView = findViewById(R.id.startImg);
        // Tapping the start image retries login; sdk_Login does nothing until ttwsdkmanager has
        // been assigned.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk_Login();
            }
        });
    }

    private void initData() {
        YTSDKManager.setScreenViewStatus(1, this);
        // The manager is kept in a field for sdk_Login; a successful init starts the login flow
        // without a tap.
        ttwsdkmanager = YTSDKManager.getInstance(this, new InitCallback() {
            @Override
            public void onInitSuccess(String content) {
                Logger.msg("初始化成功");
                sdk_Login();  //登录
            }
            @Override
            public void onInitFail(String errorMsg) {
                Logger.msg("初始化失败");
            }
        });
    }

    /**
     * 登录
     */
    private void sdk_Login() {
        // Still null if init has not returned yet, in which case the call is ignored.
        if (ttwsdkmanager!=null){
            ttwsdkmanager.showLogin(this, true, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack callback) {
                    System.out.println("登录成功");
                    // Query values come from the login callback and the manifest, e.g. mem_id 123,
                    // token abc and a missing DJ_APPID give ...?mem_id=123&token=abc&appid=-1.
                    String appId = getAppId(MainActivity.this);
                    initWebView(callback.mem_id,callback.user_token,appId);
                    anim();
                }
                @Override
                public void loginError(LoginErrorMsg errorMsg) {
                    if (errorMsg!=null){
                        Toast.makeText(MainActivity.this,errorMsg.msg,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    /**
     * 获取AndroidManifest.xml 中的AppId
     * @param context
     * @return String
     */
    public String getAppId(Context context) {

        PackageManager pm = context.getPackageManager();
        String appId = "";
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appinfo.metaData;
            if (bundle != null) {
                // getInt yields 0 when the key is absent or not an int, so both cases become "-1";
                // DJ_APPID 89 gives "89".
                int id = bundle.getInt("DJ_APPID");
                if (id == 0) {
                    id = -1;
                }
                appId = id + "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Empty when the app has no meta-data bundle or its package lookup fails.
        return appId;

    }

    /**
     *WebView设置
     * */
    private void initWebView(String mem_id, String user_token, String appId) {
        // Parameters are concatenated as they are, without encoding.
        webView.loadUrl(gameUrl+"?mem_id="+mem_id+"&token="+ user_token +"&appid="+appId);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                // The "http" prefix also matches https; a URL without a host never equals the game
                // host and falls to the external branch.
                if (url.startsWith("http") && Uri.parse(gameUrl).getHost().equals(Uri.parse(url).getHost())) {

                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    webView.loadUrl(url, extraHeaders);
                    // Updated only after the load is issued, so this request still carries the
                    // prior page as Referer.
                    referer = url;
                    override = true;

                } else {

                    // Non-game URLs go to whatever app handles ACTION_VIEW; NEW_TASK starts it in
                    // its own task.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        override = true;
                    } catch (Exception e) {
                        // Returns true even on failure, so the WebView never loads a URL no app
                        // could open.
                        override = true;
                    }

                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * 动画(之后处理事件)
     */
    public void anim() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.start_imageview);
        // Keeps the faded state until onAnimationEnd hides the view.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(imageView != null){
                    // Stops taps during the fade from starting another login.
                    imageView.setClickable(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (imageView != null) {
                    imageView.clearAnimation();
                    imageView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Relies on initView having set imageView in onCreate.
        imageView.startAnimation(fadeOut);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key trigger only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            YTSDKManager.getInstance(this).doOutAdavert(this, true, new ClickCallback() {
                @Override
                public void confirm() {
                    //确定
                    MainActivity.this.finish();
                    // Recycle runs only on confirm; cancel leaves the activity running.
                    YTSDKManager.getInstance(MainActivity.this).recycle();
                }

                @Override
                public void cancel() {
                    //取消
                    Log.i("点击取消", "取消");
                }
            });
            // Consuming the key stops the default back handling from closing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below.
        TouTiaoUtil.TeaAgentOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TouTiaoUtil.TeaAgentOnResume(this);
        YTSDKManager.getUpdateStatus();
    }

}
