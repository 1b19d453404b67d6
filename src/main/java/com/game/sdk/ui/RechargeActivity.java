/*
 * Runs the recharge screen. On create it builds a RechargeView and, when a logged-in user has a
 * valid mem_id, loads the pay rates and then the card list into that view. Card choices arrive as
 * CardEvent posts on EventBus, which stays registered from create to destroy. Payment outcomes
 * from onActivityResult or onPayResult open RechargeCallBackActivity with status 9000 for success
 * or 0 otherwise, then drop this activity's stack entry.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.bean.CardBean;
import com.game.sdk.event.CardEvent;
import com.game.sdk.pay.CardListCallback;
import com.game.sdk.pay.PayApi;
import com.game.sdk.pay.PayConfig;
import com.game.sdk.pay.PayConfigCallback;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.view.RechargeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NewApi")
public class RechargeActivity extends BaseActivity {
	/**
	 * Static, reassigned in each onCreate and set to null in onDestroy.
	 */
	public static RechargeView rechargeView;
	/**
	 * Null until the first successful card-list load; getPayConfig passes it to the view as it
	 * stands.
	 */
	private ArrayList<CardBean> cards;
	/**
	 * Both rates start at 0 and are overwritten from PayConfig only when the asset load succeeds.
	 */
	private double integralRebateRate = 0;
	private double perRate = 0;

	/**
	 * Loads user assets, then the card list. The view gets perRate and integralRebateRate whether
	 * or not the card list loads; on failure cards keeps its last value, null on the first load. If
	 * the asset load fails, nothing is set.
	 */
	public void getPayConfig() {
		PayApi.loadUserAssets(this, new PayConfigCallback() {
			@Override
			public void onSuccess(PayConfig config) {
				perRate = config.getPer();
				integralRebateRate = config.getIntegralRebateRate();
				// Also stores the pay ways in the static YTAppService.payways field before the
				// card list is requested.
				YTAppService.payways = config.getPayways();
				PayApi.loadCardList(RechargeActivity.this, config, new CardListCallback() {
					@Override
					public void onSuccess(PayConfig payConfig) {
						cards = payConfig.getCardList();
						rechargeView.setData(cards, perRate, integralRebateRate);
					}

					@Override
					public void onFailure(PayConfig payConfig) {
						rechargeView.setData(cards, perRate, integralRebateRate);
					}
				});
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// A null result intent ends here. Only the "ChargeActivity" entry is removed, no callback
		// screen opens, and super is not called.
		if (data == null) {

			ActivityStackManager.getInstance().removeActivity("ChargeActivity");
			return;
		}
		String payResult = data.getExtras().getString("resultCode");
		// Only a case-insensitive "success" counts as success; a missing or empty resultCode falls
		// to the status 0 branch.
		if (!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")) {
			Intent intent = new Intent(this, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 9000);
			startActivity(intent);
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		} else {
			Intent intent = new Intent(this, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 0);
			startActivity(intent);
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		}
		super.onActivityResult(requestcode, resultcode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(true);
		rechargeView = new RechargeView(this);

		pushView2Stack(rechargeView.getContentView());
		ActivityStackManager.getInstance().putActivity("RechargeActivity",this);
		// Config loading is skipped when no user is logged in or mem_id is not valid, which leaves
		// the view without rates or cards.
		if(YTAppService.userInfo!=null&& CommonUtil.isValid(YTAppService.userInfo.mem_id)){
			getPayConfig();
		}
		// Registered after the view is built, so onEventMainThread can forward a CardEvent to it;
		// the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this,"RechargeActivity");
		rechargeView = null;
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(CardEvent event) {
		// Only "recharge" events reach the view, and only while it exists, since onDestroy nulls
		// it.
		if(event.getType().equals("recharge") && rechargeView != null){
			rechargeView.selectCard(event.getCard());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity directly; repeat events from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Logger.msg("点击了返回");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPayResult(String resultCode, String resultInfo, String errorMsg) {
		// "00" is success. "01" and "03" also toast errorMsg. Any other code, including null, just
		// opens the callback screen with status 0.
		if (!TextUtils.isEmpty(resultCode) && resultCode.equalsIgnoreCase("00")) {
			Intent intent = new Intent(this, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 9000);
			startActivity(intent);
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		} else if ("01".equals(resultCode) || "03".equals(resultCode)) {
			Toast.makeText(getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 0);
			startActivity(intent);
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		} else {
			Intent intent = new Intent(this, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 0);
			startActivity(intent);
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		}
	}
}
