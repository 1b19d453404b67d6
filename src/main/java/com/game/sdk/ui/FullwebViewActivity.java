/*
 * Full-screen web page. onCreate builds a FullwebView, shows its content and registers the
 * activity as "FullwebViewActivity". onDestroy destroys the page's WebView, then unregisters the
 * activity and refreshes the float view.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.MResource;
import com.game.sdk.view.FullwebView;

/**
 * Full-screen page for the links of the notice; FullwebView reads the "clientUrl" extra.
 */
@SuppressLint("NewApi")
public class FullwebViewActivity extends BaseActivity {

	/**
	 * Kept from onCreate so onDestroy can find the WebView container inside it.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new FullwebView(this).getContentView();
		pushView2Stack(view);
		ActivityStackManager.getInstance().putActivity("FullwebViewActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// FullwebView puts its WebView into web_lin as the only child.
		ViewGroup webContainer = (ViewGroup) view.findViewById(MResource.getIdByName(this, "id", "web_lin"));
		YTSDKManager.DestroyWebView((WebView) webContainer.getChildAt(0));
		// Removes the entry under the same name onCreate used, so the registration is paired.
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "FullwebViewActivity");
	}
}
