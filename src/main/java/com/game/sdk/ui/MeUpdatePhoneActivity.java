/*
 * Hosts the phone update screen built from MeUpdataPhoneView. It registers under
 * "MeUpdatePhoneActivity" while alive and finishes on the first back press.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.Logger;
import com.game.sdk.view.MeUpdataPhoneView;

public class MeUpdatePhoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new MeUpdataPhoneView(this).getContentView();
		pushView2Stack(view);
		ActivityStackManager.getInstance().putActivity("MeUpdatePhoneActivity", this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,
				"MeUpdatePhoneActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial back event finishes the activity. Repeats and other keys fall through
		// to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Logger.msg("点击了返回");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
