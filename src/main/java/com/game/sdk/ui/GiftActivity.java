/*
 * Shows a GiftView as the activity content and registers under "GiftActivity" in
 * ActivityStackManager until onDestroy removes it and refreshes the float view. It closes on a
 * touch outside or on the first back press.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.view.GiftView;

@SuppressLint("NewApi")
public class GiftActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);

		View view = new GiftView(this).getContentView();
		pushView2Stack(view);

		ActivityStackManager.getInstance().putActivity("GiftActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "GiftActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Repeats from a held back key (repeat count above zero) go to the default handler
			// instead.
			Log.i("点击了返回", "true");
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
