/*
 * Hosts the charge screen. onCreate builds a ChargeNewView, registers the activity with
 * ActivityStackManager and the default EventBus, and starts getPayConfig when a user with a valid
 * mem_id is present. getPayConfig stores the user's balances and rates in fields, then loads the
 * card list and hands everything to the view. CardEvents of type "pay" select a card in the view.
 * A back press finishes the activity and reports a cancelled payment (code 6000) to the static
 * paymentListener; balances and rates survive recreation through the saved-state bundle, but the
 * card list does not.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.YTAppService;
import com.game.sdk.bean.CardBean;
import com.game.sdk.bean.GmVersionBean;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.event.CardEvent;
import com.game.sdk.pay.CardListCallback;
import com.game.sdk.pay.PayApi;
import com.game.sdk.pay.PayConfig;
import com.game.sdk.pay.PayConfigCallback;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.view.ChargeNewView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @ClassName: ChargeNewActivity
 */
@SuppressLint("NewApi")
public class ChargeNewActivity extends BaseActivity {
    /**
     * Static, so it is shared by all instances and stays set after this activity is destroyed; a
     * back-press cancellation is reported only when it is non-null.
     */
    public static OnPaymentListener paymentListener;
    public ChargeNewView chargeNewView;

    private String ptbRemain = "";
    private String gmbRemain = "";
    private double perRate = 0;
    private double gerRate = 0;
    private double integralRebateRate = 0;
    private GmVersionBean gmVersion = null;
    /**
     * Null until a card-list request succeeds; the failure path passes it to the view as it
     * stands.
     */
    private ArrayList<CardBean> cardList;

    // Loads the balances first, then the card list, and fills the view either way
    public void getPayConfig() {
        // The card-list request is made only in the asset callback's success branch because it
        // needs the returned PayConfig; if assets fail to load, nothing reaches the view.
        PayApi.loadUserAssets(this, new PayConfigCallback() {
            @Override
            public void onSuccess(PayConfig config) {
                ptbRemain = config.getPtbRemain();
                gmbRemain = config.getGmbRemain();
                perRate = config.getPer();
                gerRate = config.getGer();
                integralRebateRate = config.getIntegralRebateRate();
                gmVersion = config.getGmVersion();
                // Written to a static field on YTAppService, so the pay ways are visible outside
                // this activity.
                YTAppService.payways = config.getPayways();

                PayApi.loadCardList(ChargeNewActivity.this, config, new CardListCallback() {
                    @Override
                    public void onSuccess(PayConfig payConfig) {
                        cardList = payConfig.getCardList();
                        chargeNewView.setData(ptbRemain, perRate, gmbRemain, gerRate, integralRebateRate,
                                gmVersion, cardList);
                        chargeNewView.inItData();
                    }

                    // On failure the view is still filled with the balances, keeping whatever
                    // cardList already held (null on the first load).
                    @Override
                    public void onFailure(PayConfig payConfig) {
                        chargeNewView.setData(ptbRemain, perRate, gmbRemain, gerRate, integralRebateRate,
                                gmVersion, cardList);
                        chargeNewView.inItData();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window does not close this screen.
        setFinishOnTouchOutside(false);
        chargeNewView = new ChargeNewView(this);

        View view = chargeNewView.getContentView();

        pushView2Stack(view);


        ActivityStackManager.getInstance().putActivity("ChargeNewActivity", this);


        // Registered before getPayConfig runs and unregistered in onDestroy; CardEvents posted in
        // between reach onEventMainThread.
        EventBus.getDefault().register(this);

        // Without a user whose mem_id is valid, no data is loaded and the view stays unfilled.
        if (YTAppService.userInfo != null && CommonUtil.isValid(YTAppService.userInfo.mem_id))
            getPayConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "ChargeNewActivity");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CardEvent event) {
        // getType() must not be null; events of any other type are ignored.
        if (event.getType().equals("pay")) {
            if (chargeNewView != null) {
                chargeNewView.selectCard(event.getCard());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Logger.msg("点击了返回");
            finish();
            // Resets ChargeNewView's static charge flag before the cancellation is reported.
            ChargeNewView.ischarge = false;
            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
            // The listener receives code 6000 and money 0 when the user backs out of the charge
            // screen.
            paymentErrorMsg.code = 6000;
            paymentErrorMsg.msg = "取消支付";
            paymentErrorMsg.money = 0d;
            if (paymentListener != null) {
                paymentListener.paymentError(paymentErrorMsg);
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception while reading the bundle, such as a failed cast of "gmVersionBean", is
        // swallowed and leaves the remaining fields unchanged.
        try {
            gmVersion = (GmVersionBean) savedInstanceState.getSerializable("gmVersionBean");
            ptbRemain = savedInstanceState.getString("ptb_remain");
            gmbRemain = savedInstanceState.getString("gmb_remain");
            integralRebateRate = savedInstanceState.getDouble("integral_rebate_rate");
            perRate = savedInstanceState.getDouble("per");
            gerRate = savedInstanceState.getDouble("ger");
            // cardList is not saved, so after recreation the view receives this instance's value,
            // which is null unless a load has already finished.
            if (chargeNewView != null) {
                chargeNewView.setData(ptbRemain, perRate, gmbRemain, gerRate, integralRebateRate,
                        gmVersion, cardList);
            }
        } catch (Exception ignored) {}

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putSerializable("gmVersionBean", gmVersion);
        outState.putString("ptb_remain", ptbRemain);
        outState.putString("gmb_remain", gmbRemain);
        outState.putDouble("integral_rebate_rate", integralRebateRate);
        outState.putDouble("per", perRate);
        outState.putDouble("ger", gerRate);
        super.onSaveInstanceState(outState);
    }
}
