/*
 * Shows a general web page in the SDK's view stack that closes on a touch outside it. Its
 * ActivityStackManager entry is added on create. On destroy it is removed and the floating view
 * refreshed, after the inner WebView is torn down through YTSDKManager.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.game.sdk.YTSDKManager;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.PubWebView;

@SuppressLint("NewApi")
public class PubWebActivity extends BaseActivity{
	
	PubWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		webView = new PubWebView(this);
		pushView2Stack(webView.getContentView());
		ActivityStackManager.getInstance().putActivity("PubWebActivity",this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			YTSDKManager.DestroyWebView(webView.webview);
		}
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,"PubWebActivity");
	}
}
