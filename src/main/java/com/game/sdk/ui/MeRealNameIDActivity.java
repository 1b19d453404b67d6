/*
 * Hosts the real-name ID screen built from MeRealNameIDView. The "IdentitySwitch" extra chooses
 * how closable the screen is: with value 2, touches outside do not finish it and the back key is
 * swallowed. Any other value keeps back-to-finish.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.Logger;
import com.game.sdk.view.MeRealNameIDView;

public class MeRealNameIDActivity extends BaseActivity {
	/**
	 * The field default matches the extra's default of 1, which is the closable mode.
	 */
	private int identitySwitch = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		identitySwitch = getIntent().getIntExtra("IdentitySwitch", 1);
		if (identitySwitch == 2) {
			setFinishOnTouchOutside(false);
		}
		View view = new MeRealNameIDView(this).getContentView();
		pushView2Stack(view);
		ActivityStackManager.getInstance().putActivity("MeRealNameIDActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,
				"MeRealNameIDActivity");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (identitySwitch == 2) {
			// In mode 2 the first back press is consumed without finishing, so back cannot close
			// the screen.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				return true;
			}
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				Logger.msg("点击了返回");
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
