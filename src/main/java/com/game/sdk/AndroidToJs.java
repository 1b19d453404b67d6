/*
 * Lets a web game page start a payment natively and hear the result back as JavaScript calls. pay
 * puts a result listener in the pay centre's static slot, then starts it with the order fields as
 * extras. callPage posts each reply onto the WebView's thread.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeNewActivity;

import org.json.JSONObject;

/**
 * The game page's way in to the pay centre (exposed as "AndroidWebView"). The result goes back to
 * the page as javascript:onPaySuccess(msg, money) or javascript:onPayError(code, msg, money).
 */
public class AndroidToJs {
    /**
     * Both are kept for the bridge's lifetime: pay needs the activity to start the pay centre, and
     * callPage needs the view.
     */
    private Activity activity;
    private WebView webView;

    public AndroidToJs(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void pay(double money, String roleid, String serverid, String productname, String productdesc, String attach) {
        // The slot is static and shared, so a later pay call replaces this listener; it is set
        // before the activity starts so a result always has a target.
        ChargeNewActivity.paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                // JSONObject.quote wraps msg in quotes and escapes it, so text with quotes or
                // newlines stays one JavaScript string literal; money is written as Java's double
                // text, e.g. 6.0.
                callPage("onPaySuccess(" + JSONObject.quote(callbackInfo.msg) + "," + callbackInfo.money + ")");
            }

            @Override
            public void paymentError(PaymentErrorMsg errorMsg) {
                callPage("onPayError(" + errorMsg.code + "," + JSONObject.quote(errorMsg.msg) + "," + errorMsg.money + ")");
            }
        };
        Intent intent = new Intent(activity, ChargeNewActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("roleid", roleid);
        intent.putExtra("serverid", serverid);
        intent.putExtra("productname", productname);
        intent.putExtra("productdesc", productdesc);
        intent.putExtra("attach", attach);
        activity.startActivity(intent);
    }

    private void callPage(final String call) {
        // The listener may be called from any thread, while WebView methods must run on the view's
        // own thread, so loadUrl is posted rather than called directly.
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:" + call);
            }
        });
    }
}
