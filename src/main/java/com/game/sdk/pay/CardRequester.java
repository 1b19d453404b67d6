/*
 * Requests the user's voucher cards. A ParamJson carrying the user id, token and app id, plus the
 * common fields for "cardList", is posted by a CmsKeyedTask on YTAppService.threadPool. The reply
 * reaches the given InitCallback2.
 */
package com.game.sdk.pay;

import android.content.Context;

import com.game.sdk.YTAppService;
import com.game.sdk.cmsnet.CommonParamFiller;
import com.game.sdk.cmsnet.task.CmsKeyedTask;
import com.game.sdk.domain.ParamJson;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.NetworkUtil;

/**
 * 获取用户代金券
 */
public class CardRequester {

    /**
     * data of the answer: a JSON array of cards. The loading dialog is left to the caller. The four
     * strings after tip are not sent.
     */
    public static void requestCardList(String memId, String userToken, String gameId, Context context,
                                       String tip, String s1, String s2, String s3, String s4,
                                       InitCallback2 callback) {
        // Without a network no request is made and the callback fails at once with null, so
        // callers must accept a null ResultCode.
        if (NetworkUtil.isNetworkAvailable(context)) {
            ParamJson params = new ParamJson();
            params.setUserid(memId);
            params.setUser_token(userToken);
            params.setAppid(gameId);
            // Adds the common request fields for "cardList" to the same object before buildParams
            // serialises it.
            CommonParamFiller.fillCommonParams(params, "cardList");
            new CmsKeyedTask(context, tip, true, callback)
                    .executeOnExecutor(YTAppService.threadPool, context,
                            "https://sdk.paysdk.example/sdk/card/list.php",
                            params.buildParams().toString(), true, true, true, true);
        } else {
            callback.onInitFail(null);
        }
    }
}
