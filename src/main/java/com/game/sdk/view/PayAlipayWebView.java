/*
 * Loads a payment page in a WebView, hands payment deep links off to an outside app through the
 * system, and asks the server for the order's result when the page navigates to the game's own
 * callback scheme. The constructor's order matters: getIntent fills url, payway and the order
 * fields from the hosting Activity's Intent, then inItView builds the WebView, and inItData loads
 * it and attaches the navigation client. The result query closes the hosting activities through
 * ActivityStackManager. It then either notifies ChargeNewActivity.paymentListener for "game"
 * orders or starts RechargeCallBackActivity with a status code.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.TouTiaoUtil;
import com.game.sdk.YTAppService;
import com.game.sdk.cmsnet.OrderApi;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.ui.ChargeNewActivity;
import com.game.sdk.ui.RechargeCallBackActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class PayAlipayWebView extends BaseView {
    public static final String TAG = "PubWebView";
    private Activity activity;
    private LinearLayout webContainer;
    private Intent intent;
    /**
     * The string fields default to "" rather than null, so the equals calls in inItView and
     * inItData still work when an extra is missing.
     */
    private String url = "";
    private String orderId = "";
    private String orderType = "";
    private String payway = "";
    public WebView webview;
    /**
     * Amount read from the "charge_money" extra; it is 0 when the extra is absent, and it is
     * copied into the success or error message and the purchase record.
     */
    public double charge_money;
    /**
     * Only read on Android releases 4.4.3 and 4.4.4, where it tells the first ordinary navigation
     * apart from later ones.
     */
    private boolean firstLoad = true;

    public PayAlipayWebView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by name through MResource, and the WebView is only attached if
        // that layout has a LinearLayout with id web_lin.
        contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "pay_wx_webview"), null);

        // getIntent must run first, because inItView reads payway to set visibility and inItData
        // reads url and payway.
        getIntent();
        inItView();
        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Each string extra replaces its "" default only when present, so a missing extra never puts
     * null into a field.
     */
    public void getIntent() {
        intent = activity.getIntent();
        if (intent != null) {
            if (intent.getStringExtra("url") != null) {
                url = intent.getStringExtra("url");
            }
            if (intent.getStringExtra("orderId") != null) {
                orderId = intent.getStringExtra("orderId");
            }
            if (intent.getStringExtra("orderType") != null) {
                orderType = intent.getStringExtra("orderType");
            }
            if (intent.getStringExtra("payway") != null) {
                payway = intent.getStringExtra("payway");
            }
            charge_money = intent.getDoubleExtra("charge_money", 0d);
        }
    }

    public void inItData() {
        // The match is exact and case-sensitive: only "alipay" gets the first message, and
        // anything else, including "", gets the other one.
        if (payway.equals("alipay")) {
            LoadingDialog.show(activity, "正在请求支付宝支付");
        } else {
            LoadingDialog.show(activity, "正在请求微信支付");
        }
        // The client is attached straight after this call, so later navigations from the page pass
        // through shouldOverrideUrlLoading.
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("djsdk" + YTAppService.gameId + "://")) {
                    //支付结果回调
                    qureyOrderbyId();
                } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        LoadingDialog.dismiss();
                        //唤起外部支付应用
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                        Toast.makeText(activity, "发起支付失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On 4.4.3 and 4.4.4 the first ordinary navigation is replaced by an HTML page
                    // whose script sets window.location, loaded with the SDK origin as its base
                    // URL; later navigations return false and load normally.
                    if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
                        if (firstLoad) {
                            StringBuilder htmlProduct = new StringBuilder();
                            htmlProduct.append("<script>");
                            htmlProduct.append("window.location.href=\"" + url + "\";");
                            htmlProduct.append("</script>");
                            view.loadDataWithBaseURL("https://sdk.gamesdk.example", htmlProduct.toString(), "text/html", "utf-8", null);
                            firstLoad = false;
                        } else {
                            firstLoad = false;
                            return false;
                        }
                    } else {
                        // On other releases the URL is loaded again with a Referer header for the
                        // SDK origin. Returning true cancels the original navigation, so only this
                        // load with the header takes place.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "https://sdk.gamesdk.example");
                        view.loadUrl(url, extraHeaders);
                    }
                    LoadingDialog.dismiss();
                }
                return true;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void inItView() {
        webContainer = (LinearLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "web_lin"));
        // The WebView is built on the application context, not the Activity.
        webview = new WebView(activity.getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        // The WebView is only shown for "alipay"; for other payways it still loads but stays GONE,
        // so the user sees only the loading dialog.
        if (payway.equals("alipay")) {
            webview.setVisibility(View.VISIBLE);
        } else {
            webview.setVisibility(View.GONE);
        }
        //启用JavaScript支持
        webview.getSettings().setJavaScriptEnabled(true);
        if (webContainer != null) {
            webContainer.addView(webview);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Shows a dialog, then asks OrderApi for the status of orderId/orderType; the outcome arrives
     * in one of the two callbacks below, and both close the dialog first.
     */
    public void qureyOrderbyId() {
        LoadingDialog.show(activity, "正在查询支付结果,请稍后...");
        OrderApi.getInstance(activity).queryOrderStatus(activity, orderId, orderType, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode msg) {
                LoadingDialog.dismiss();
                if (msg != null) {
                    // Only code 1 counts as paid. A null result or any other code just closes the
                    // dialog and leaves this screen open.
                    if (msg.code == 1) {
                        // For "game" orders the listener gets the amount, the purchase is recorded
                        // with payway as its channel, and both payment activities are closed.
                        if (orderType != null && orderType.equals("game")) {
                            ChargeNewView.ischarge = true;
                            PaymentCallbackInfo msgInfo = new PaymentCallbackInfo();
                            msgInfo.money = charge_money;
                            msgInfo.msg = "支付成功";
                            if (ChargeNewActivity.paymentListener != null) {
                                ChargeNewActivity.paymentListener.paymentSuccess(msgInfo);
                            }

                            TouTiaoUtil.recordPurchase("payOrder", "元宝", payway, true,
                                    String.valueOf(charge_money));

                            ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                            ActivityStackManager.getInstance().removeActivity("ChargeNewActivity");
                        } else {
                            ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                            ActivityStackManager.getInstance().removeActivity("RechargeActivity");
                            Toast.makeText(activity, msg.msg, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(activity, RechargeCallBackActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Status 9000 marks success for RechargeCallBackActivity; the failure
                            // path sends 0.
                            i.putExtra("status", 9000);
                            activity.startActivity(i);
                        }
                    }
                }
            }

            @Override
            public void onInitFail(ResultCode msg) {
                LoadingDialog.dismiss();
                if (msg != null) {
                    // Failure mirrors the success branches, but passes the server's code and
                    // message on through PaymentErrorMsg.
                    if (orderType != null && orderType.equals("game")) {
                        ChargeNewView.ischarge = false;
                        PaymentErrorMsg msgInfo = new PaymentErrorMsg();
                        msgInfo.code = msg.code;
                        msgInfo.msg = msg.msg;
                        msgInfo.money = charge_money;
                        if (ChargeNewActivity.paymentListener != null) {
                            ChargeNewActivity.paymentListener.paymentError(msgInfo);
                        }
                        ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                        ActivityStackManager.getInstance().removeActivity("ChargeNewActivity");
                    } else {
                        ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                        ActivityStackManager.getInstance().removeActivity("RechargeActivity");
                        Toast.makeText(activity, msg.msg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(activity, RechargeCallBackActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("status", 0);
                        activity.startActivity(i);
                    }
                } else {
                    // When the failure has no result object, no listener or callback screen is
                    // told; only this activity closes and a generic error toast shows.
                    ActivityStackManager.getInstance().removeActivity("PayAlipayWebActivity");
                    Toast.makeText(activity, "支付出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
