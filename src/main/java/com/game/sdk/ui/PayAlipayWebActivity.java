/*
 * Hosts the Alipay web payment page inside the SDK's BaseActivity view stack and registers itself
 * with ActivityStackManager under its class name. Pressing back reports a cancelled payment to
 * ChargeNewActivity's shared static listener before closing. Destroying the activity tears down
 * the inner WebView and refreshes the floating view.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.PayAlipayWebView;

@SuppressLint("NewApi")
public class PayAlipayWebActivity extends BaseActivity {

	PayAlipayWebView webView;

	public void onBackPressed(){

		// The amount comes from the web view's charge_money when the view exists, otherwise 0. The
		// message "支付取消" marks the result as a cancellation, and it is delivered through
		// paymentSuccess, the only listener method this class calls.
		PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
		if(webView != null){
			paymentCallbackInfo.money = webView.charge_money;
		}else{
			paymentCallbackInfo.money = 0;
		}
		paymentCallbackInfo.msg ="支付取消";

		if (ChargeNewActivity.paymentListener != null) {
			ChargeNewActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
		}

		// The listener is notified before super.onBackPressed finishes the activity; afterwards
		// the "ChargeNewActivity" entry, not this activity's own, is removed from the stack
		// manager.
		super.onBackPressed();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "ChargeNewActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new PayAlipayWebView(this);

		pushView2Stack(webView.getContentView());
		ActivityStackManager.getInstance().putActivity("PayAlipayWebActivity",this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			YTSDKManager.DestroyWebView(webView.webview);
		}
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,"PayAlipayWebActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
