/*
 * Shows the recharge result view in the SDK's view stack. The screen closes on a touch outside it
 * or on the first back press, and keeps its ActivityStackManager entry from create to destroy.
 * This class only hands itself to RechargeCallbackView; it reads no intent extras itself.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.Logger;
import com.game.sdk.view.RechargeCallbackView;

@SuppressLint("NewApi")
public class RechargeCallBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(true);
		pushView2Stack(new RechargeCallbackView(this).getContentView());
		ActivityStackManager.getInstance().putActivity("RechargeCallBackActivity",this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,"RechargeCallBackActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed; repeats from a held key go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Logger.msg("点击了返回");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
