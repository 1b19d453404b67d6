/*
 * Hosts the WeChat payment web page in the SDK's view stack; touching outside it does not close
 * it. When the view has set its reonResume flag, the next resume triggers one order query and
 * clears the flag.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.game.sdk.YTSDKManager;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.PayWxWebView;

@SuppressLint("NewApi")
public class PayWxWebActivity extends BaseActivity {

	PayWxWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);
		webView = new PayWxWebView(this);
		pushView2Stack(webView.getContentView());
		ActivityStackManager.getInstance().putActivity("PayWxWebActivity",this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			YTSDKManager.DestroyWebView(webView.webview);
		}
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,"PayWxWebActivity");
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
		// Clearing reonResume after the query keeps later resumes from repeating it until the view
		// sets the flag again. webView is assigned in onCreate, which runs before any onResume.
		if(webView.reonResume){
			webView.qureyOrderbyId();
			webView.reonResume = false;
		}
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
