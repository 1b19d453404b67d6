/*
 * Starts payment of a game order on the chosen channel and turns the channel's answer into
 * ChargeNewActivity listener calls. launchPayment picks the route from payway and from the type of
 * the first pay id PayApi gives. An h5 type opens a web page through startWebPage. Alipay SDK and
 * IPayNow answers pass through onAlipayResult or the IPayNow receiver into report. report is the
 * single end point for those SDK answers: it sets ChargeNewView.ischarge, notifies the listener
 * and removes both charge activities from ActivityStackManager.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.TouTiaoUtil;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeNewActivity;
import com.game.sdk.ui.PayAlipayWebActivity;
import com.game.sdk.ui.PayWxWebActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.view.ChargeNewView;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * 游戏道具支付: sends a game order (a = order id, b = url / token / order string) to its channel
 * as PayDispatcher does for platform coins. The web pages get orderType "game"; the results of
 * the Alipay and IPayNow SDKs go to ChargeNewActivity.paymentListener. SwiftPass answers through
 * ChargeNewPayActivity.onActivityResult.
 */
public class PayResultHelper {

    public static void launchPayment(final Activity activity, final String payway, final String payInfo, String orderId, String money) {
        // Parsed before any branch, so a non-numeric money throws NumberFormatException and starts
        // nothing.
        final double charge_money = Double.parseDouble(money);
        // A payway other than "alipay" or "weixin" starts nothing.
        if (payway.equals("alipay")) {
            String payId = PayApi.getFirstPayId(payway);
            if (PayApi.getPayType(payway, payId).equals("h5")) {
                startWebPage(activity, PayAlipayWebActivity.class, payway, payInfo, orderId, charge_money);
            } else {
                // PayTask.pay returns only when the payment ends, so it runs on a pool thread. The
                // answer is handed back to the UI thread before onAlipayResult runs.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    public void run() {
                        final String result = new PayTask(activity).pay(payInfo);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                onAlipayResult(result, charge_money);
                            }
                        });
                    }
                });
            }
        } else if (payway.equals("weixin")) {
            // Every WeChat route, the h5 page included, needs WeChat installed; otherwise the user
            // only sees a toast.
            if (ErrorDialogUtil.isWxInstalled(activity)) {
                String payId = PayApi.getFirstPayId(payway);
                if (PayApi.getPayType(payway, payId).equals("h5")) {
                    startWebPage(activity, PayWxWebActivity.class, payway, payInfo, orderId, charge_money);
                } else if (payId.equals("8")) {
                    PayDispatcher.payWxH5(activity, orderId, charge_money, payInfo);
                } else if (payId.equals("10")) {
                    PayApi.startIpaynowPay(activity, orderId, payInfo, "这是备注信息", new ReceivePayResult() {
                        @Override
                        public void onIpaynowTransResult(ResponseParams response) {
                            // Only respCode "00" counts as paid. A null response fails with 支付失败,
                            // "02" gets 支付取消, and any other code passes respMsg on; the code given
                            // to report is always 0.
                            boolean paid = response != null && "00".equals(response.respCode);
                            String msg = response == null ? "支付失败" : "02".equals(response.respCode) ? "支付取消" : response.respMsg;
                            report(payway, paid, 0, msg, charge_money);
                        }
                    });
                }
            } else {
                Toast.makeText(activity, "没有安装好微信，亲", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The order travels as Intent extras; charge_money is put as a double, so the page must read
     * it as a double extra.
     */
    private static void startWebPage(Activity activity, Class<?> page, String payway, String url, String orderId, double charge_money) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("url", url);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payway", payway);
        intent.putExtra("orderType", "game");
        intent.putExtra("charge_money", charge_money);
        activity.startActivity(intent);
    }

    // "resultStatus={9000};memo={...};..." read as RechargeView.callback reads it: 9000 = paid
    private static void onAlipayResult(String result, double money) {
        // Defaults used when Alipay gives no answer: a failure with code 0.
        int code = 0;
        String memo = "支付失败";
        if (result != null) {
            String[] array = result.split(";");
            // For "resultStatus={9000};memo={};result={...}", array[0] is "resultStatus={9000}",
            // and the text between its first '{' and last '}' is "9000". So code is 9000 and memo
            // is empty.
            code = Integer.parseInt(array[0].substring(array[0].indexOf("{") + 1, array[0].lastIndexOf("}")));
            memo = array[1].substring(array[1].indexOf("{") + 1, array[1].lastIndexOf("}"));
        }
        // Any code other than 9000 is reported as not paid, together with that code and memo.
        report("alipay", code == 9000, code, memo, money);
    }

    private static void report(String payway, boolean paid, int code, String msg, double money) {
        // Set before the listener runs, so the listener already finds the outcome in
        // ChargeNewView.ischarge.
        ChargeNewView.ischarge = paid;
        if (paid) {
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.msg = "支付成功";
            info.money = money;
            // The listener is static and may be null; the outcome is then dropped, but the
            // activities below are still removed.
            if (ChargeNewActivity.paymentListener != null) {
                ChargeNewActivity.paymentListener.paymentSuccess(info);
            }
            // The purchase is recorded only on success, with the money as text.
            TouTiaoUtil.recordPurchase("payOrder", "元宝", payway, true, String.valueOf(money));
        } else {
            PaymentErrorMsg error = new PaymentErrorMsg();
            error.code = code;
            error.msg = msg;
            error.money = money;
            if (ChargeNewActivity.paymentListener != null) {
                ChargeNewActivity.paymentListener.paymentError(error);
            }
        }
        // Runs after both outcomes, so both charge screens leave ActivityStackManager whether or
        // not the order was paid.
        ActivityStackManager.getInstance().removeActivity("ChargeNewPayActivity");
        ActivityStackManager.getInstance().removeActivity("ChargeNewActivity");
    }
}
