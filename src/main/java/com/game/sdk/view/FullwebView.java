/*
 * Shows a full-screen web page whose address comes from the host activity's "clientUrl" intent
 * extra, with a progress bar and a back button. The constructor reads the URL, builds and loads
 * the WebView, and then binds the back button and progress bar, in that order. Links clicked
 * inside the page open in the same WebView, and the progress callback hides the bar once loading
 * reaches 100. Pressing back finishes the activity.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.game.sdk.util.MResource;

public class FullwebView extends BaseView {

	private WebView webView;
	private ImageView backButton;
	private ProgressBar progressBar;
	private String url;
	private Activity activity;

	public FullwebView(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(MResource.getIdByName(activity,
				"layout", "new_full_webview"), null);
		// This must run first, because initWebView calls loadUrl with the url field.
		readUrl();
		initWebView();
		bindControls();
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		// The WebView is created with the application context and added to the container
		LinearLayout webContainer = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity,"id", "web_lin"));
		 // The WebView is added to the layout only when the "web_lin" container is found, yet it
		 // loads the URL either way.
		 webView = new WebView(activity.getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		if(webContainer != null){
			webContainer.addView(webView);
		}
		
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps every clicked link inside this WebView instead of
			// passing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress bar is bound in bindControls, which runs after loading has started,
				// so progress updates that arrive before then are ignored.
				if (progressBar == null) {
					return;
				}
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void bindControls() {
		backButton = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "full_back"));
		progressBar = (ProgressBar) contentView.findViewById(MResource.getIdByName(activity, "id", "progressBar"));
		backButton.setOnClickListener(this);
	}

	private void readUrl() {
		if(activity != null){
			url = activity.getIntent().getStringExtra("clientUrl");
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Only the "full_back" image is handled here: its id is compared with the clicked view's,
		// and a match finishes the activity.
		if (backButton != null && v.getId() == backButton.getId()) {
			activity.finish();
		}
	}
}
