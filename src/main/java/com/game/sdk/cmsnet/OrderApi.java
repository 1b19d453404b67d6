/*
 * Sends order queries. Parameters are built as a ParamJson, completed and signed by
 * CommonParamFiller, and serialised to a string. queryPayRecord posts synchronously through
 * DataFetcher and decodes the stream on the calling thread. queryOrderStatus instead runs a
 * CmsKeyedTask on YTAppService.threadPool and reports through InitCallback2. getInstance holds one
 * shared OrderApi with a static context.
 */
package com.game.sdk.cmsnet;

import android.content.Context;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.cmsnet.task.CmsKeyedTask;
import com.game.sdk.domain.ParamJson;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.DataFetcher;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.CodecUtil;

import java.io.InputStream;

/**
 * 订单相关api
 */

public class OrderApi
{
    private static OrderApi instance = null;

    /**
     * Static, so it is shared by every instance; the public constructor overwrites it each time it
     * runs.
     */
    private static Context appContext = null;

    public OrderApi(Context context)
    {
        appContext = context;
    }

    /**
     * The first call creates the instance and keeps its context; later calls replace the context
     * only if it is null, so a different context passed later is ignored.
     */
    public static OrderApi getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new OrderApi(context);
        }
        if (appContext == null)
        {
            appContext = context;
        }
        return instance;
    }

    /**
     * Blocks until the response stream is read, so it must not run on the UI thread; an empty
     * string means no stream came back, not an empty record list.
     */
    public String queryPayRecord(Context context, String userId,
            String paystatus, String appid, int page, String user_token)
    {
        String params = buildPayRecordParams(userId, paystatus, appid, page,
                user_token);
        String url = "https://sdk-api.example/sdk/payRecord.php";
        InputStream is = DataFetcher.getInstance(context)
                .postStream(url, params, true, true);
        if (is != null)
        {
            return CodecUtil.readStreamDecoded(is, true, true);
        }
        else
        {
            return "";
        }
    }

    public String buildOrderQueryParams(String productname, String productdesc)
    {
        ParamJson builder = new ParamJson();
        builder.setProductname(productname);
        builder.setProductdesc(productdesc);
        // The API name signed here, "orderQueryStatus", is the same key queryOrderStatus passes to
        // CmsKeyedTask.
        CommonParamFiller.fillCommonParams(builder, "orderQueryStatus");
        return builder.buildParams().toString();
    }

    public String buildPayRecordParams(String userId, String paystatus,
            String appid, int page, String user_token)
    {
        ParamJson builder = new ParamJson();
        builder.setAppid(appid);
        builder.setPage("" + page);
        builder.setPaystatus(paystatus);
        builder.setUser_token(user_token);
        // If a user is logged in, fillCommonParams then replaces this userid and user_token with
        // YTAppService.userInfo's values, so the arguments count only when no one is logged in.
        builder.setUserid(userId);
        CommonParamFiller.fillCommonParams(builder, "payRecord");
        return builder.buildParams().toString();
    }

    public void queryOrderStatus(Context context, String productname,
            String productdesc, final InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String params = buildOrderQueryParams(productname, productdesc);
            String url = "https://sdk-api.example/sdk/order/query_status.php";
            // The four trailing booleans pass straight through to CmsKeyedTask along with context,
            // url and params.
            new CmsKeyedTask(context, "orderQueryStatus", true, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params, true, true, true, true);
        }
        else
        {
            // No task will run offline, so this branch reports failure with null and dismisses the
            // shared LoadingDialog itself.
            callback.onInitFail(null);
            LoadingDialog.dismiss();
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

}
