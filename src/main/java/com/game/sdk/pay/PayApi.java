/*
 * Wraps the SDK's payment HTTP calls. Each public request method checks connectivity, builds a
 * ParamJson body through a private builder, and runs a CmsKeyedTask on YTAppService.threadPool
 * that reports to the caller's InitCallback2. Each builder sets its own fields, then
 * CommonParamFiller's common fields for a named action. When offline, the methods dismiss the
 * shared LoadingDialog and show a toast instead. loadUserAssets parses the info response from
 * loadChargeInfo into a PayConfig, and loadCardList adds the user's card list to that config.
 * getFirstPayId and getPayType read the channel table held in YTAppService.payways.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.bean.CardBean;
import com.game.sdk.bean.GmVersionBean;
import com.game.sdk.cmsnet.CommonParamFiller;
import com.game.sdk.cmsnet.task.CmsKeyedTask;
import com.game.sdk.domain.ParamJson;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.NetworkUtil;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class PayApi {

    // 获得充值页面所需基本信息
    private static Object buildInfoRequest() {
        ParamJson params = new ParamJson();
        // The user id and token are added only when a user is logged in; with no user, the body
        // carries just the common fields for the "info" action.
        if (null != YTAppService.userInfo) {
            params.setUserid(YTAppService.userInfo.mem_id);
            params.setUser_token(YTAppService.userInfo.user_token);
        }

        CommonParamFiller.fillCommonParams(params,
                "info");
        // buildParams returns an Object; callers call toString() on it to get the request body
        // they send.
        return params.buildParams();
    }

    private static Object buildPtbRecordRequest(int page, String paystatus) {
        ParamJson params = new ParamJson();
        if (null != YTAppService.userInfo) {
            params.setUserid(YTAppService.userInfo.mem_id);
            params.setUser_token(YTAppService.userInfo.user_token);
        }
        // The page number is sent as a decimal string, so page 3 becomes "3".
        params.setPage("" + page);
        params.setPaystatus(paystatus);
        CommonParamFiller.fillCommonParams(params,
                "getPtbInOutRecord");
        return params.buildParams();
    }

    /**
     * Takes the user id as an argument instead of reading YTAppService.userInfo, and sets no
     * token; amountkey is carried in the sendcode field.
     */
    private static Object buildPtbPayRequest(String charge_money, String userId, String payway, String amountkey) {
        ParamJson params = new ParamJson();
        params.setAmount(charge_money);
        params.setSendcode(amountkey);
        params.setPayway(payway);
        params.setUserid(userId);
        CommonParamFiller.fillCommonParams(params, "rechargePtbPay");
        return params.buildParams();
    }

    /**
     * cpOrder travels in the attach field; subject and desc become the product name and
     * description.
     */
    private static Object buildGamePropsCreateRequest(String money, String userId, String token,
                                                      String serverName, String subject,
                                                      String desc, String cpOrder, String role) {
        ParamJson params = new ParamJson();
        params.setServer(serverName);
        params.setProductname(subject);
        params.setProductdesc(desc);
        params.setAttach(cpOrder);
        params.setAmount(money);
        params.setRole(role);
        params.setUserid(userId);
        params.setUser_token(token);
        CommonParamFiller.fillCommonParams(params, "gamePropsCreate");
        return params.buildParams();
    }

    // 取该支付方式下的第一个渠道id
    public static String getFirstPayId(String payway) {
        // Returns an empty string when the table is null or empty. Otherwise it takes the first
        // key the inner map's iterator yields. For an inner map with one entry, such as {"3":
        // "h5"} under "alipay", the result is "3". With several entries, the choice follows the
        // map's iteration order.
        String payId = "";
        if (YTAppService.payways != null && YTAppService.payways.size() > 0) {
            Map<String, String> map = YTAppService.payways.get(payway);
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            if (it.hasNext()) {
                payId = it.next().getKey();
            }
        }
        return payId;
    }

    public static String getPayType(String payway, String payId) {
        // Returns the type stored for payId under payway; continuing the example,
        // getPayType("alipay", "3") returns "h5". A null or empty table gives an empty string.
        String payType = "";
        if (YTAppService.payways != null && YTAppService.payways.size() > 0) {
            payType = YTAppService.payways.get(payway).get(payId);
        }
        return payType;
    }

    public static void queryPtbRecord(int page, String paystatus, Activity activity, InitCallback2 callback) {
        // Fetches one page of records for paystatus; success or failure reaches callback through
        // the CmsKeyedTask.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            String requestParams = buildPtbRecordRequest(page, paystatus)
                    .toString();
            CmsKeyedTask helper = new CmsKeyedTask(
                    activity, ERR_ACTIVITY_RECHARGE,
                    true, callback);

            helper.executeOnExecutor(YTAppService.threadPool,  // 线程池
                    activity,
                    "https://sdk.paysdk.example/sdk/ptb/get_ptb_inout_record.php",
                    requestParams,
                    true, true, true, true);
        } else {
            // When offline, the error dialog also receives ERR_ACTIVITY_RECHARGE and the caller's
            // callback, in addition to the toast.
            LoadingDialog.dismiss();
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
            ErrorDialogUtil.showErrorDialog(activity,
                    ERR_ACTIVITY_RECHARGE,
                    1, null, true, callback);
            return;
        }
    }

    //延伸请求 以加载用户资源信息
    public static void loadUserAssets(final Activity activity, final PayConfigCallback callback) {
        // On failure, on a null result and on a parse error, this method dismisses the dialog
        // shown by loadChargeInfo. It does not dismiss it before handing the config to
        // callback.onSuccess.
        loadChargeInfo(activity, "获取用户资源", new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode result) {
                if (result == null) {
                    LoadingDialog.dismiss();
                    ErrorDialogUtil.showResultError(activity, "无数据", result);
                    return;
                }
                PayConfig config = new PayConfig();
                String resultData = result.data;
                // Only data that CommonUtil.isValid accepts is parsed; for any other data, this
                // method calls neither PayConfigCallback method.
                if (CommonUtil.isValid(resultData)) {
                    JSONObject responseJson = null;
                    try {
                        Gson gson = new Gson();
                        responseJson = new JSONObject(resultData);
                        // Every field is optional, and an absent key leaves the PayConfig default.
                        // getDouble throws JSONException on a non-numeric value, which abandons
                        // the rest of the parse and skips callback.onSuccess.
                        if (responseJson.has("ptb_remain"))
                            config.setPtbRemain(responseJson.getString("ptb_remain"));
                        if (responseJson.has("per"))
                            config.setPtbRate(responseJson.getDouble("per"));
                        if (responseJson.has("gmb_remain"))
                            config.setGmbRemain(responseJson.getString("gmb_remain"));
                        if (responseJson.has("ger"))
                            config.setGmbRate(responseJson.getDouble("ger"));
                        if (responseJson.has("integral_rebate_rate"))
                            config.setIntegralRebateRate(responseJson.getDouble("integral_rebate_rate"));
                        if (responseJson.has("gmversion")) {
                            // Gson is used only here: the nested gmversion object is read back as
                            // a string and mapped onto GmVersionBean.
                            GmVersionBean gmVersionBean = gson.fromJson(responseJson.getString("gmversion"), GmVersionBean.class);
                            config.setGmVersion(gmVersionBean);
                        }

                        // The table maps a payway key to a one-entry map of channel id to channel
                        // type; the "a" object fills "alipay" and "b" fills "weixin". For example,
                        // {"and":{"a":{"id":3,"type":"h5"}}} yields {"alipay": {"3": "h5"}}. A
                        // missing id becomes "0" through optInt, and a missing type becomes an
                        // empty string through optString.
                        TreeMap<String, HashMap<String, String>> payways = new TreeMap<>();
                        if (responseJson.has("payway20190507")) {
                            JSONObject branch = responseJson.getJSONObject("payway20190507");
                            if (branch.has("and")) {
                                JSONObject andObj = branch.getJSONObject("and");
                                if (andObj.has("a")) {
                                    JSONObject alipay = andObj.getJSONObject("a");
                                    HashMap<String, String> map = new HashMap<>();
                                    String alipayType = alipay.optString("type");
                                    int alipayId = alipay.optInt("id");
                                    map.put(String.valueOf(alipayId), alipayType);
                                    payways.put("alipay", map);
                                }
                                if (andObj.has("b")) {
                                    JSONObject weixin = andObj.getJSONObject("b");
                                    HashMap<String, String> map = new HashMap<>();
                                    String weixinType = weixin.optString("type");
                                    int weixinId = weixin.optInt("id");
                                    map.put(String.valueOf(weixinId), weixinType);
                                    payways.put("weixin", map);
                                }
                            }
                            // The table is set on the config whenever the outer branch key exists,
                            // even if it holds no "and" object; in that case the table is empty.
                            config.setPayways(payways);
                        }
                        // Reached only after every present field has parsed.
                        callback.onSuccess(config);
                    } catch (JSONException e) {
                        Log.e("catch", "err: ", e);
                        // A parse error dismisses the dialog and shows a toast; PayConfigCallback
                        // is not called on this path.
                        LoadingDialog.dismiss();
                        Toast.makeText(activity, "数据解析错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                // A null failure result only dismisses the dialog, with no error dialog.
                if (result != null) {
                    ErrorDialogUtil.showResultError(activity, "无数据", result);
                }
            }
        });
    }


    /**
     * 加载充值所需信息
     */
    public static void loadChargeInfo(Activity activity, String tip, InitCallback2 callback) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // The dialog stays up after this method returns. Dismissing it is left to the
            // callback's handling, as loadUserAssets does on its error paths.
            LoadingDialog.show(activity, true, "加载中...");
            String requestParams = buildInfoRequest().toString();
            // Errors here are keyed with ERR_ACTIVITY_CHARGE_NEW, while the ptb record and ptb
            // recharge calls use ERR_ACTIVITY_RECHARGE.
            CmsKeyedTask helper = new CmsKeyedTask(
                    activity,
                    ERR_ACTIVITY_CHARGE_NEW, true,
                    callback);
            helper.executeOnExecutor(YTAppService.threadPool,  // 线程池
                    activity,
                    "https://sdk.paysdk.example/sdk/info.php",
                    requestParams,
                    true, true, true, true);
        } else {
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss();
        }
    }

    // 现在支付插件
    public static void startIpaynowPay(Activity activity, String orderId, String accessToken, String remark, ReceivePayResult listener) {
        try {
            // Only accessToken reaches the plugin, as the argument to pay. The environment check
            // is turned off and the result receiver is registered before pay is called.
            IpaynowPlugin plugin = IpaynowPlugin.getInstance().init(activity);
            plugin.unCkeckEnvironment();
            plugin
                    .setCallResultReceiver(listener)
                    //tn:  交易请求返回的token
                    .pay(accessToken);
        } catch (Exception e) {
            // Any exception from getInstance, init or pay is printed to standard output and
            // swallowed, so the caller gets no error signal from this method.
            System.out.println(e);
        }
    }

    //更新获得代金卷接口
    public static void loadCardList(Context context, final PayConfig config, final CardListCallback callback) {
        // Needs a logged-in user with a valid mem_id. Otherwise the dialog is dismissed, a toast
        // asks the user to log in again, and neither CardListCallback method is called.
        if (YTAppService.userInfo == null || !CommonUtil.isValid(YTAppService.userInfo.mem_id)) {
            LoadingDialog.dismiss();
            Toast.makeText(context, "请您重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // Requests the user's cards for YTAppService.gameId with the user's token; the tip and
        // fixed string arguments go to CardRequester as they stand.
        CardRequester.requestCardList(YTAppService.userInfo.mem_id,
                YTAppService.userInfo.user_token,
                YTAppService.gameId, context, "获取用户代金券", "0", "0", "1", "", new InitCallback2() {
                    @Override
                    public void onInitSuccess(ResultCode result) {
                        String responses = result.data;
                        // The list starts empty, so an invalid or empty response still ends in an
                        // empty card list and a call to onSuccess.
                        ArrayList<CardBean> list = new ArrayList<CardBean>();
                        if (CommonUtil.isValid(responses)) {
                            try {
                                Gson gson = new Gson();
                                JSONArray jsonArray = new JSONArray(responses);
                                // Each element is read as a JSON string and mapped onto CardBean
                                // by Gson. A JSONException ends the loop, but cards added before
                                // it are kept: if the third of five elements fails, the config
                                // gets a list of two.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CardBean card = gson.fromJson(jsonArray
                                            .getString(i), CardBean.class);
                                    list.add(card);
                                }
                            } catch (JSONException e) {
                                Log.e("catch", "err: ", e);
                            }
                        }
                        // The new list replaces the config's card list. The same config object is
                        // returned on success and, in onInitFail, on failure.
                        config.setCardList(list);
                        callback.onSuccess(config);
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onInitFail(ResultCode result) {
                        callback.onFailure(config);
                        LoadingDialog.dismiss();
                    }
                });
    }


    public static void createPtbRecharge(final Context context, String mem_id, final String charge_money, final
    InitCallback2 callback) {
        // In PayDispatcher.startGamePropsPay, the dialog shown here is dismissed by the callback
        // on failure or empty data, and otherwise further along the chained startPtbRecharge.
        if (NetworkUtil.isNetworkAvailable(context)) {
            LoadingDialog.show(context,
                    "加载中...");
            // The "rechargePtbCreate" body carries only the amount and user id.
            String requestParams = buildPtbCreateRequest(charge_money, mem_id).toString();
            CmsKeyedTask taskHelper = new CmsKeyedTask(
                    context,
                    ERR_ACTIVITY_RECHARGE, true, callback);
            // 执行请求
            taskHelper.executeOnExecutor(YTAppService.threadPool, // 线程池
                    context,
                    "https://sdk.paysdk.example/sdk/order/rechargeptb/create.php",
                    requestParams,
                    true, true,
                    true, true);
        } else {
            LoadingDialog.dismiss();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the create calls, this does not show a loading dialog itself. amountkey is sent as
     * sendcode.
     */
    public static void payPtbRecharge(final Context context, String mem_id, String charge_money, String
            payway, String amountkey, final InitCallback2 callback) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            String requestParams = buildPtbPayRequest(charge_money, mem_id, payway, amountkey).toString();
            CmsKeyedTask taskHelper = new CmsKeyedTask(
                    context,
                    ERR_ACTIVITY_RECHARGE, true, callback);
            // 执行请求
            taskHelper.executeOnExecutor(YTAppService.threadPool, // 线程池
                    context,
                    "https://sdk.paysdk.example/sdk/order/rechargeptb/pay.php",
                    requestParams,
                    true, true,
                    true, true);
        } else {
            // When offline, the dialog dismissed here is the caller's, such as the one
            // createPtbRecharge showed when PayDispatcher chains the two calls.
            LoadingDialog.dismiss();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }


    public static void createGameOrder(final Context context,
                                       final String platformUserId,
                                       String token,
                                       final String charge_money, String account_charge_id,
                                       String charge_card_id, String serverName, String subject,
                                       String desc, String cpOrder, String role, final InitCallback2 callback) {
        // Sends the "gamePropsCreate" order built from the CP's order reference, server, role and
        // product text.
        if (NetworkUtil.isNetworkAvailable(context)) {
            LoadingDialog.show(context,
                    "加载中...");
            String requestParams = buildGamePropsCreateRequest(charge_money, platformUserId, token, serverName, subject, desc, cpOrder, role).toString();
            // Errors here are keyed with ERR_ACTIVITY_CHARGE_NEW, the same key loadChargeInfo
            // uses.
            CmsKeyedTask taskHelper = new CmsKeyedTask(
                    context,
                    ERR_ACTIVITY_CHARGE_NEW, true, callback);
            // 执行请求
            taskHelper.executeOnExecutor(YTAppService.threadPool, // 线程池
                    context,
                    "https://sdk.paysdk.example/sdk/order/game/create.php",
                    requestParams,
                    true, true,
                    true, true);
        } else {
            LoadingDialog.dismiss();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }




    private static Object buildPtbCreateRequest(String charge_money, String mem_id) {
        ParamJson params = new ParamJson();
        params.setAmount(charge_money);
        params.setUserid(mem_id);
        CommonParamFiller.fillCommonParams(params, "rechargePtbCreate");
        return params.buildParams();
    }

    /**
     * Has the same fields as buildPtbPayRequest but uses the "gamePropsPay" action, and takes
     * sendcode directly instead of an amount key.
     */
    private static Object buildGamePropsPayRequest(String charge_money, String mem_id, String payway, String sendcode) {
        ParamJson params = new ParamJson();
        params.setAmount(charge_money);
        params.setSendcode(sendcode);
        params.setPayway(payway);
        params.setUserid(mem_id);
        CommonParamFiller.fillCommonParams(params, "gamePropsPay");
        return params.buildParams();
    }

    public static void payGameProps(final Context context, String memId, String charge_money, String payway, String sendcode, final InitCallback2 callback) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Unlike payPtbRecharge, this method shows its own dialog, with a pay-request message,
            // before sending.
            LoadingDialog.show(context,
                    "正在支付请求...");
            String requestParams = buildGamePropsPayRequest(charge_money, memId, payway, sendcode).toString();
            CmsKeyedTask taskHelper = new CmsKeyedTask(
                    context,
                    ERR_ACTIVITY_CHARGE_NEW, true, callback);
            // 执行请求
            taskHelper.executeOnExecutor(YTAppService.threadPool, // 线程池
                    context,
                    "https://sdk.paysdk.example/sdk/order/game/pay.php",
                    requestParams,
                    true, true,
                    true, true);
        } else {
            LoadingDialog.dismiss();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Key passed as the second argument to CmsKeyedTask and ErrorDialogUtil by the ptb record, ptb
     * create and ptb pay calls.
     */
    private static final String ERR_ACTIVITY_RECHARGE = "RechargeActivity";

    /**
     * The matching key used by the info load, game order creation and game props payment calls.
     */
    private static final String ERR_ACTIVITY_CHARGE_NEW = "ChargeNewActivity";


}
