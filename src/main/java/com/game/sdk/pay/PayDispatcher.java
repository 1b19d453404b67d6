/*
 * Turns a recharge request into an actual payment. startGamePropsPay first creates an order with
 * PayApi.createPtbRecharge; when that returns data, it calls startPtbRecharge, which requests
 * payment with the payway's first channel id and reads the order id and a url or token from the
 * response. A zero or negative amount skips payment and opens RechargeCallBackActivity directly.
 * Otherwise, dispatchPayChannel picks a branch by payway and then by the channel type or id in
 * PayApi's table. The branches open an in-app web page, run PayTask on a pool thread, or hand off
 * to PayPlugin or IpaynowPlugin.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.ui.PayAlipayWebActivity;
import com.game.sdk.ui.PayWxWebActivity;
import com.game.sdk.ui.RechargeActivity;
import com.game.sdk.ui.RechargeCallBackActivity;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.view.RechargeView;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值分发器 处理充值请求
 */

public class PayDispatcher {

    public static void startPtbRecharge(Activity activity, String userId, String charge_money, String payway, String amountkey) {
        //请求充值值后根据返回值进行充值或者支付 将用户的充值金额和支付渠道传入
        if (CommonUtil.isValid(userId)) {
            // The server's payway field receives the channel id, not the payway name: for "alipay"
            // with a table entry {"3": "h5"}, the request carries "3".
            String payId = PayApi.getFirstPayId(payway);  //每次取到第一种渠道
            PayApi.payPtbRecharge(activity, userId, charge_money + "", payId, amountkey, new InitCallback2() {
                @Override
                public void onInitSuccess(ResultCode result) {
                    String responseJson = result.data;
                    if (CommonUtil.isValid(responseJson)) {
                        try {
                            JSONObject order = new JSONObject(responseJson);
                            String orderId = "";
                            String url = "";
                            // Key "a" holds the order id and key "b" holds the url or token that
                            // the channel later uses; a missing key leaves an empty string.
                            if (order.has("a"))
                                orderId = order.getString("a");
                            if (order.has("b"))
                                url = order.getString("b");
                            // An amount of 0 or less, such as "0.00", never reaches a channel:
                            // RechargeCallBackActivity opens in a new task with a status extra of
                            // 9000, and this activity finishes.
                            if (Double.parseDouble(charge_money) <= 0) {
                                LoadingDialog.dismiss();
                                //0金额的情况不请求渠道支付 直接回调
                                Intent intent = new Intent(activity, RechargeCallBackActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("status", 9000);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                //交由分发器 进行支付
                                dispatchPayChannel(activity, payway, url, orderId, charge_money);
                                // The dialog is dismissed only after dispatch has been started.
                                LoadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            Log.e("catch", "err: ", e);
                            LoadingDialog.dismiss();
                        }
                    } else {
                        LoadingDialog.dismiss();
                    }

                }

                @Override
                public void onInitFail(ResultCode result) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss();
        }
    }


    //游戏点支付
    public static void startGamePropsPay(final Activity activity, final String userId, final String createAmount, final String amount, final String payway, final String sendCode) {
        //请求充值值后根据返回值进行充值或者支付 将用户的充值金额和支付渠道传入
        if (CommonUtil.isValid(userId)) {
            // createAmount is what the order is created with, while amount is what
            // startPtbRecharge pays and compares with zero; the two are passed separately and may
            // differ.
            PayApi.createPtbRecharge(activity, userId, createAmount + "", new InitCallback2() {
                @Override
                public void onInitSuccess(ResultCode result) {
                    String responseJson = result.data;
                    if (CommonUtil.isValid(responseJson)) {
                        try {
                            // The create response is not read beyond the validity check; valid
                            // data triggers the payment request with the same user, payway and
                            // sendCode.
                            startPtbRecharge(activity, userId, amount, payway, sendCode);
                        } catch (Exception e) {
                            Log.e("catch", "err: ", e);
                            LoadingDialog.dismiss();
                        }
                    } else {
                        LoadingDialog.dismiss();
                    }

                }

                @Override
                public void onInitFail(ResultCode result) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
        }
    }


    /*===================================================================================*/

    /**
     * ============================支付===========================
     */

    //微信
    static void payWxH5(final Activity activity, final String orderId, double charge_money, String token) {
        // Builds a wap-type RequestMsg from the amount and the token taken from the pay response's
        // "b" value, then hands the payment to PayPlugin.unifiedH5Pay.
        RequestMsg msg = new RequestMsg();
        msg.setMoney(charge_money);
        msg.setTokenId(token); //wap授权码
        // The order id becomes the out trade number.
        msg.setOutTradeNo(orderId);
        msg.setTradeType(MainApplication.PAY_WX_WAP);
        PayPlugin.unifiedH5Pay(activity, msg);
    }

    //现在支付
    private static void payWithIpaynow(Activity activity, final String orderId, double totalAmount, String info) {
        // info is passed as the access token, which startIpaynowPay hands to the plugin's pay.
        PayApi.startIpaynowPay(activity, orderId, info, "这是备注信息", new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(final ResponseParams response) {
                // A response code of "02" only shows a cancel toast on the application context.
                // Any other response goes to onPayResult, and only when the activity is a
                // RechargeActivity; a null response is reported as three empty strings.
                if (response != null && "02".equals(response.respCode)) {
                    Toast.makeText(activity.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();

                } else {
                    if (response != null) {
                        if (activity instanceof RechargeActivity) {
                            ((RechargeActivity) activity).onPayResult(response.respCode, response.errorCode, response.respMsg);
                        }
                    } else {
                        if (activity instanceof RechargeActivity) {
                            ((RechargeActivity) activity).onPayResult("", "", "");
                        }
                    }
                }
            }
        });
    }

    private static void dispatchPayChannel(Activity activity, String payway, String url, String orderId, String charge_money) {
        // Only "alipay" and "weixin" are handled, and any other payway does nothing. The url
        // becomes the order info in the alipay branch and the token in the weixin branch.
        if (payway.equals("alipay")) {                //阿里
            startAlipayPay(activity, payway, url, orderId, Double.parseDouble(charge_money));
        } else if (payway.equals("weixin")) {         //微信
            dispatchWxPay(activity, payway, orderId, Double.parseDouble(charge_money), url);
        }
    }

    //微信渠道分支
    private static void dispatchWxPay(Activity activity, String payWay, String orderId, double charge_money, String token) {
        // No branch runs unless the install check passes. The "h5" type is checked before the id,
        // so an h5 channel opens the web page whatever its id. Ids "8" and "10" are routed only
        // for other types, and any other combination does nothing.
        if (ErrorDialogUtil.isWxInstalled(activity)) {
            String payId = PayApi.getFirstPayId(payWay);
            String payType = PayApi.getPayType(payWay, payId);
            if (payType.equals("h5")) { //如果是h5  进微信H5wap网页
                startWxWebPage(activity, orderId, charge_money, token);
            } else if (payId.equals("8")) {   // 渠道id为8
                payWxH5(activity, orderId, charge_money, token); //H5
            } else if (payId.equals("10")) {
                payWithIpaynow(activity, orderId, charge_money, token); //ipaynow
            }
        } else {
            Toast.makeText(activity, "没有安装好微信，亲", Toast.LENGTH_SHORT).show();
        }
    }

    //下面是第三方 sdk支付
    //阿里
    private static void startAlipayPay(final Activity activity, String payWay, final String info, String orderId, double charge_money) {
        // An "h5" channel opens PayAlipayWebActivity with the url, order id and amount as extras;
        // any other type pays in-app through PayTask.
        final String payId = PayApi.getFirstPayId(payWay);  //每次取到第一种渠道
        String payType = PayApi.getPayType(payWay, payId); //判断是否跳转网页进行支付
        if (payType.equals("h5")) {     //如果渠道为跳转网页 进入
            Intent intent = new Intent(activity, PayAlipayWebActivity.class);
            intent.putExtra("url", info);
            intent.putExtra("orderId", orderId);
            intent.putExtra("payway", "alipay");
            intent.putExtra("orderType", "rechargeptb");
            intent.putExtra("charge_money", charge_money);
            activity.startActivity(intent);
        } else {
            // The handler is created on the calling thread and binds to that thread's Looper, so
            // handleMessage runs on that thread.
            final CallbackHandler callbackHandler = new CallbackHandler(activity, charge_money);
            // PayTask.pay blocks until the payment flow ends, so it runs on a ThreadPoolManager
            // thread. The result string is then posted back with what 101, delayed by 1000 ms.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(info);
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = result;
                    callbackHandler.sendMessageDelayed(msg, 1000);
                }
            });
        }
    }


    /**
     * Acts only on what 101, passing the pay result string to RechargeView.callback; other
     * messages go straight to the default Handler handling.
     */
    private static class CallbackHandler extends Handler {
        private Activity activity;
        private double amount;

        public CallbackHandler(Activity activity, double amount) {
            this.activity = activity;
            this.amount = amount;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 101:
                    RechargeView.callback((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private static void startWxWebPage(Activity activity, String orderId, double charge_money, String info) {
        // A null activity opens nothing. The extras match the alipay web page's, except that
        // payway is "weixin".
        if (activity != null) {
            Intent intent = new Intent(activity, PayWxWebActivity.class);
            intent.putExtra("url", info);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", "rechargeptb");
            intent.putExtra("payway", "weixin");
            intent.putExtra("charge_money", charge_money);
            activity.startActivity(intent);
        }
    }


}
