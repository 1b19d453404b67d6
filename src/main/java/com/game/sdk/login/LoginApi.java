/*
 * Sends the login, register and suggested-account requests to the SDK server. Each public method
 * builds name-value pairs and passes them to post. post checks the network and runs a
 * CmsKeyedAltTask on the shared thread pool. On either outcome it dismisses the loading dialog
 * before forwarding to the caller's callback. register wraps the callback so that
 * YTAppService.registerFailed is updated first. Without a network no request is made, a toast
 * shows, and onInitFail gets null.
 */
package com.game.sdk.login;

import android.content.Context;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.cmsnet.task.CmsKeyedAltTask;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录注册相关api. The callers show LoadingDialog before a call; it is dismissed here before the
 * callback runs.
 */
public class LoginApi
{
    /**
     * 账号登录: data {"mem_id","user_token","username"}
     */
    public static void login(Context context, String username, String password,
            InitCallback2 callback)
    {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        post(context, "https://sdk-api.example/index.php/Web/Api/login", params, callback);
    }

    /**
     * 注册. A refused register asks for the image code before the next try.
     */
    public static void register(Context context, String username, String password,
            int type, final InitCallback2 callback)
    {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        // The type is sent as its decimal text, e.g. 2 becomes "2".
        params.add(new BasicNameValuePair("type", "" + type));
        post(context, "https://sdk-api.example/index.php/Web/Api/register", params,
                new InitCallback2()
                {
                    @Override
                    public void onInitSuccess(ResultCode resultCode)
                    {
                        // Reset to 0 on success, so the next register does not ask for the image
                        // code.
                        YTAppService.registerFailed = 0;
                        callback.onInitSuccess(resultCode);
                    }

                    @Override
                    public void onInitFail(ResultCode resultCode)
                    {
                        // Any failure sets the flag, including no network, where the result is
                        // null.
                        YTAppService.registerFailed = 1;
                        callback.onInitFail(resultCode);
                    }
                });
    }

    /**
     * 获取推荐账号: data {"a": 账号, "b": 密码}
     */
    public static void getRandomAccount(Context context, InitCallback2 callback)
    {
        // Takes no fields, so an empty list is sent.
        post(context, "https://sdk-api.example/index.php/Web/Api/getRandomAccount",
                new ArrayList(), callback);
    }

    private static void post(Context context, String url, List params,
            final InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            // executeOnExecutor runs the task on the shared pool instead of AsyncTask's serial
            // executor, so these requests do not queue behind other tasks.
            new CmsKeyedAltTask(context, "sdk", false, new InitCallback2()
            {
                @Override
                public void onInitSuccess(ResultCode resultCode)
                {
                    // The loading dialog is dismissed before the caller's code runs, whichever way
                    // the request ends.
                    LoadingDialog.dismiss();
                    callback.onInitSuccess(resultCode);
                }

                @Override
                public void onInitFail(ResultCode resultCode)
                {
                    LoadingDialog.dismiss();
                    callback.onInitFail(resultCode);
                }
            }).executeOnExecutor(YTAppService.threadPool, context, url, params);
        }
        else
        {
            // No task is started and the failure is reported at once with null, so callers must
            // handle a null ResultCode.
            LoadingDialog.dismiss();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            callback.onInitFail(null);
        }
    }
}
