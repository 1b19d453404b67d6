/*
 * Hosts the payment screen built by ChargeNewPayView and handles the result delivered to
 * onActivityResult. A "resultCode" extra equal to "success" (any case) records the purchase
 * through TouTiaoUtil, refreshes user info and shows a success dialog; any other value shows a
 * failure dialog. In both cases this activity and ChargeNewActivity are then removed from
 * ActivityStackManager.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.sdk.TouTiaoUtil;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.view.ChargeNewPayView;
import com.game.sdk.view.LoginView;

/**
 * @ClassName: ChargeNewPayActivity
 */
@SuppressLint("NewApi")
public class ChargeNewPayActivity extends BaseActivity {
    private ChargeNewPayView payView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, only this activity is removed and the charge screen stays in the
        // stack.
        if (data == null) {
            ActivityStackManager.getInstance().removeActivity("ChargeNewPayActivity");
            return;
        }

        Bundle bundle = data.getExtras();
        String result = bundle.getString("resultCode");
        //回调结果
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {

            //接通头条代码

            if (payView != null)
                TouTiaoUtil.recordPurchase("payOrder", payView.productname, payView.rmethod, true,
                        String.valueOf(payView.calculation));

            LoginView.getsdkUserInfo(this, "update");
            // The dialogs read the view's calculation amount, so they are skipped when the view
            // does not exist.
            if (payView != null) {
                ErrorDialogUtil.showPaySuccess("支付成功", payView.calculation,
                        ChargeNewPayActivity.this);
            }
        } else {
            if (payView != null) {
                ErrorDialogUtil.showPayFailure("支付失败", payView.calculation,
                        ChargeNewPayActivity.this);
            }
            ActivityStackManager.getInstance().removeActivity("ChargeNewPayActivity");
        }
        ActivityStackManager.getInstance().removeActivity("ChargeNewPayActivity");
        // Removing ChargeNewActivity also closes the charge screen behind this one, whatever the
        // result was.
        ActivityStackManager.getInstance().removeActivity("ChargeNewActivity");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);

        payView = new ChargeNewPayView(this);
        pushView2Stack(payView.getContentView());

        ActivityStackManager.getInstance().putActivity("ChargeNewPayActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "ChargeNewPayActivity");
    }
}
