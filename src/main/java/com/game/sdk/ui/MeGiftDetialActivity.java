/*
 * Shows the detail of one gift. The GiftBean comes from the "giftbean" extra and the list position
 * from the "position" extra, and both are handed to MeGiftDetialView. The activity registers under
 * "MeGiftDetialActivity" while alive, and a tap outside or the first back press closes it.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.bean.GiftBean;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.Logger;
import com.game.sdk.view.MeGiftDetialView;

@SuppressLint("NewApi")
public class MeGiftDetialActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		// The cast yields null when the extra is absent, and the bean is passed on unchecked.
		GiftBean bean = (GiftBean) getIntent().getSerializableExtra("giftbean");
		// -1 marks a missing position.
		int position = getIntent().getIntExtra("position", -1);
		View view = new MeGiftDetialView(this, bean, position).getContentView();
		pushView2Stack(view);
		ActivityStackManager.getInstance().putActivity("MeGiftDetialActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,
				"MeGiftDetialActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Logger.msg("点击了返回");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
