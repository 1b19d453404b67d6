/*
 * Starts form-style requests to the CMS backend for common info, unread messages, gift lists, gift
 * receipt, app info and ad data. Each public method first checks NetworkUtil.isNetworkAvailable,
 * builds a List of BasicNameValuePair from its arguments or the static YTAppService fields, then
 * runs a CmsResultTask on YTAppService.threadPool with context, url and params, and the task
 * reports back through the DataCallback. The YTAppService ids are read at call time, so they must
 * be set before these methods are used. When offline, every method shows an empty short toast, but
 * only fetchReceivedGifts also calls the callback.
 */
package com.game.sdk.cmsnet;

import android.content.Context;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.cmsnet.task.CmsResultTask;
import com.game.sdk.init.DataCallback;
import com.game.sdk.util.DataFetcher;
import com.game.sdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CmsApi
{
    /**
     * Sends a single "appid" pair taken from YTAppService.appId; fetchUnreadTidings is the only
     * caller.
     */
    private static List buildAppIdParams()
    {
        String appid = YTAppService.appId;
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appid", appid));
        return params;
    }

    /**
     * Uses the game id rather than the app id, with a fixed page size of "10"; pageIndex passes
     * through as text, so paging arithmetic is left to the caller.
     */
    private static List buildGiftListParams(String pageIndex)
    {
        List params = new ArrayList();
        String gameid = YTAppService.gameId;
        String pagesize = "10";
        params.add(new BasicNameValuePair("gameid", gameid));
        params.add(new BasicNameValuePair("pagesize", pagesize));
        params.add(new BasicNameValuePair("pageindex", pageIndex));
        return params;
    }

    /**
     * fetchCommonInfo is the only caller, and it passes DataFetcher.sessionId as huoshuid and an
     * empty siteid.
     */
    private static List buildHuoshuParams(String huoshuId, String siteId)
    {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("huoshuid", huoshuId));
        params.add(new BasicNameValuePair("siteid", siteId));
        return params;
    }

    public static void fetchCommonInfo(Context context, DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = buildHuoshuParams(DataFetcher.sessionId, "");
            String url = "https://sdk-api.example/rewrite/api/app/common_info";
            // Running on the shared YTAppService.threadPool lets requests run in parallel instead
            // of on AsyncTask's default serial executor; the vararg order context, url, params is
            // what CmsResultTask receives.
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            // No callback fires offline, so a caller waiting on DataCallback for this request is
            // never notified.
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    public static void fetchReceivedGifts(Context context, String pageIndex,
            DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = buildGiftListParams(pageIndex);
            String url = "https://sdk-api.example/rewrite/api/appgift/received_dataList";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            // The only offline branch in this class that reports failure, passing null as the
            // error data.
            callback.onInitFail(null);
        }
    }

    /**
     * Mirrors buildGiftListParams but keys the list by "appid" with a page size of "100";
     * fetchReceivedData is the only caller.
     */
    private static List buildGiftPageParams(String pageIndex)
    {
        String appid = YTAppService.appId;
        String pagesize = "100";
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appid", appid));
        params.add(new BasicNameValuePair("pagesize", pagesize));
        params.add(new BasicNameValuePair("pageindex", pageIndex));
        return params;
    }

    public static void fetchUnreadTidings(Context context, DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = buildAppIdParams();
            String url = "https://sdk-api.example/rewrite/api/app/unreadtidings";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends only the gift id, with no app or game id added here.
     */
    public static void receiveGift(Context context, String giftId,
            DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            params.add(new BasicNameValuePair("giftid", giftId));
            String url = "https://sdk-api.example/rewrite/api/appgift/receive";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    public static void fetchSdkAppInfo(Context context, DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            // The "sdkappid" value comes from YTAppService.gameId, not YTAppService.appId.
            String sdkappid = YTAppService.gameId;
            List params = new ArrayList();
            params.add(new BasicNameValuePair("sdkappid", sdkappid));
            String url = "";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    public static void fetchReceivedData(Context context, String pageIndex,
            DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = buildGiftPageParams(pageIndex);
            String url = "https://sdk-api.example/rewrite/api/appgift/received_data";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    public static void fetchAdData(Context context, DataCallback callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            // The parameter list stays empty because the ad position code travels in the URL query
            // string instead.
            ArrayList params = new ArrayList();
            String url = "https://sdk-api.example/rewrite/api/adv/data?positioncode=app_adtest";
            new CmsResultTask(context, callback).executeOnExecutor(
                    YTAppService.threadPool, context, url, params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }
}
