/*
 * Starts account-related requests: profile fetch, client log upload, SMS code send and check,
 * password reset and change, identity check, heartbeat, avatar upload, image code check and mobile
 * binding. Each method checks network availability, builds a List of BasicNameValuePair from its
 * arguments or the YTAppService statics, and runs a CmsKeyedAltTask on YTAppService.threadPool,
 * which reports through InitCallback2. Every task is built with the key "sdk" and false, except
 * checkImageCode, which uses "checkImageCode". Unlike OrderApi, these requests are not built as a
 * signed ParamJson. When offline, each method shows an empty toast and never calls the callback,
 * so callers must not wait on it in that case.
 */
package com.game.sdk.cmsnet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.task.CmsKeyedAltTask;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.CodecConfig;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户相关api
 */

public class UserApi
{
    /**
     * 通过Cms获取用户最新信息
     */
    public static void fetchUserInfo(Context context, InitCallback2 callback)
    {
        // Sends no parameters of its own; nothing identifying the user is added here.
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            String url = "https://sdk-api.example/index.php/Web/Api/getUserInfo";
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * addclientlog.php 记录用户日志信息
     */
    public static void addClientLog(Context context, String msg,
            InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            // Creates the shared PreferencesUtil on demand, so this works even before YTSDKManager
            // has set it.
            if (YTSDKManager.preferencesUtil == null)
            {
                YTSDKManager.preferencesUtil = new PreferencesUtil(context);
            }
            String addlog_memid = YTSDKManager.preferencesUtil.getString(
                    "addlog_memid", "");
            // The stored id is cleared as soon as it is read, before the request runs, so it is
            // sent at most once and is not restored if the request fails.
            YTSDKManager.preferencesUtil.putString("addlog_memid", "");
            String encodedMsg = "";
            // A null or empty message sends an empty string; otherwise the message bytes in the
            // platform charset are Base64-encoded with DEFAULT flags, which append line breaks, so
            // "hi" becomes "aGk=" plus a newline.
            if (!TextUtils.isEmpty(msg))
            {
                encodedMsg = Base64.encodeToString(msg.getBytes(),
                        Base64.DEFAULT);
            }
            // The noencrypt=1 flag rides in the query string, not in the parameter list.
            String url = "https://sdk-api.example/sdk/addclientlog.php?noencrypt=1";
            params.add(new BasicNameValuePair("app_id",
                    YTAppService.gameId));
            params.add(new BasicNameValuePair("",
                    addlog_memid));
            params.add(new BasicNameValuePair("from", "1"));
            params.add(new BasicNameValuePair("msg", encodedMsg));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用于短信验证
     * 
     * @param mobile
     * @param smsTemp
     * @param callback
     */
    public static void sendSmsCode(Context context, String mobile,
            String smsTemp, InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            String url = "https://sdk-api.example/index.php/Web/Api/sendSmsCode";
            // The mobile number and template id are sent exactly as given, with no format check
            // here.
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("smstemp", smsTemp));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通过手机号重设密码
     * 
     * @param mobile
     * @param password
     * @param code
     * @param callback
     */
    public static void resetPwdByMobile(Context context, String mobile,
            String password, String code, InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            String url = "https://sdk-api.example/index.php/Web/Api/resetPwdByMobile";
            params.add(new BasicNameValuePair("mobile", mobile));
            // The new password is added twice, followed by the verification code.
            params.add(new BasicNameValuePair("",
                    password));
            params.add(new BasicNameValuePair("",
                    password));
            params.add(new BasicNameValuePair("code", code));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 验证身份
     * 
     * @param real_name
     * @param id_code
     * @param wx_account
     * @param weibo_account
     * @param callback
     */
    public static void verifyIdentity(Context context, String real_name,
            String id_code, String wx_account, String weibo_account,
            InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            List params = new ArrayList();
            String url = "https://sdk-api.example//sdk/user/identity.php?noencrypt=1";
            // Values go in the order real name, id code, WeChat account, Weibo account, each
            // passed through unchanged, including nulls.
            params.add(new BasicNameValuePair("",
                    real_name));
            params.add(new BasicNameValuePair("", id_code));
            params.add(new BasicNameValuePair("",
                    wx_account));
            params.add(new BasicNameValuePair("",
                    weibo_account));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 心跳同步接口
     * 
     * @param callback
     */
    public static void sendHeartbeat(Context context, InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String uuid = "";
            String deviceinfo = "";
            String userua = "";
            // Device fields fall back to empty strings when deviceMsg is missing, and the uuid is
            // taken from the imeil field.
            if (YTAppService.deviceMsg != null)
            {
                uuid = YTAppService.deviceMsg.imeil;
                deviceinfo = YTAppService.deviceMsg.deviceinfo;
                userua = YTAppService.deviceMsg.userua;
            }
            String url = "https://sdk-api.example/sdk/heartbeat.php";
            List params = new ArrayList();
            // The values, in order, are game id, uuid, app id, from flag "1", device info, user
            // agent, platform code, package name, an empty value, game version, SDK version and
            // another empty value, mirroring fields that CommonParamFiller sets on ParamJson.
            params.add(new BasicNameValuePair("",
                    YTAppService.gameId));
            params.add(new BasicNameValuePair("", uuid));
            params.add(new BasicNameValuePair("",
                    YTAppService.appId));
            params.add(new BasicNameValuePair("", "1"));
            params.add(new BasicNameValuePair("",
                    deviceinfo));
            params.add(new BasicNameValuePair("",
                    userua));
            params.add(new BasicNameValuePair("",
                    CodecConfig.platformCode + ""));
            // Concatenating with "" turns a null package name into the text "null".
            params.add(new BasicNameValuePair("", YTAppService.packageName
                    + ""));
            params.add(new BasicNameValuePair("", ""));
            params.add(new BasicNameValuePair("",
                    YTAppService.gameVersion));
            params.add(new BasicNameValuePair("",
                    YTAppService.sdkVersion));
            params.add(new BasicNameValuePair("", ""));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 上传头像文件
     * 
     * @param path
     * @param callback
     */
    public static void updateAvatar(Context context, String path,
            InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String url = "https://sdk-api.example/index.php/Web/Api/updateAvatar";
            List params = new ArrayList();
            // The parameter list stays empty; the file path goes to the task as an extra fifth
            // argument after params.
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params, path);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 修改密码，密码
     * 
     * @param oldPwd
     * @param pwd
     * @param callback
     */
    public static void updatePassword(Context context, String oldPwd,
            String pwd, InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String url = "https://sdk-api.example/index.php/Web/Api/updatePwd";
            List params = new ArrayList();
            // The old password comes first, then the new one twice.
            params.add(new BasicNameValuePair("", oldPwd));
            params.add(new BasicNameValuePair("", pwd));
            params.add(new BasicNameValuePair("", pwd));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查图形码
     * 
     * @param code
     * @param callback
     */
    public static void checkImageCode(Context context, String code,
            InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String url = "https://sdk-api.example/index.php/Web/Api/checkVerify";
            List params = new ArrayList();
            params.add(new BasicNameValuePair("code", code));
            // This is the only call in this class that gives the task a key other than "sdk".
            new CmsKeyedAltTask(context, "checkImageCode", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定手机
     * 
     * @param mobile
     * @param code
     * @param callback
     */
    public static void bindMobile(Context context, String mobile, String code,
            InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String url = "https://sdk-api.example/index.php/Web/Api/bindMobile";
            List params = new ArrayList();
            // Sends the mobile number with the SMS code it was verified by; both pass through
            // unchanged.
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("code", code));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查短信验证码
     * 
     * @param mobile
     * @param smscode
     * @param callback
     */
    public static void checkSmsCode(Context context, String mobile,
            String smscode, InitCallback2 callback)
    {
        if (NetworkUtil.isNetworkAvailable(context))
        {
            String url = "https://sdk-api.example/index.php/Web/Api/checkSmsCode";
            List params = new ArrayList();
            // Uses the pair name "smscode", while bindMobile sends its code under "code".
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("smscode", smscode));
            new CmsKeyedAltTask(context, "sdk", false, callback)
                    .executeOnExecutor(YTAppService.threadPool, context, url,
                            params);
        }
        else
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

}
