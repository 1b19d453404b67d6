/*
 * Turns raw reply strings into InitCallback2 calls and shows the SDK's toasts and dialogs.
 * handleInitResult is the core: an empty reply with showDialog goes to showErrorDialog; otherwise
 * parse builds a ResultCode, and only code 1 counts as success. handleSecondaryInitResult and
 * handleDataResult reuse it, the latter adapting a DataCallback. The remaining helpers stand
 * alone: toasts built by show, the pay-result dialog, and checks for WeChat, the user agent and
 * the device environment.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.DataCallback;
import com.game.sdk.init.InitCallback2;

import org.json.JSONObject;

/**
 * Turns replies into callbacks and shows the SDK's messages and dialogs.
 */
public class ErrorDialogUtil {

    /** The reply as a ResultCode, or null when it is empty or not a JSON object. */
    private static ResultCode parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            ResultCode rc = new ResultCode();
            rc.parseCommJson(new JSONObject(result));
            return rc;
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
            return null;
        }
    }

    /**
     * code 1 -> onInitSuccess(rc); otherwise onInitFail(rc), or onInitFail(null) when there was no
     * usable reply. With showDialog set, a missing reply also shows the network-error dialog.
     */
    public static void handleInitResult(Context context, String tag, int type, String result, boolean showDialog,
                                        InitCallback2 callback) {
        // Only an empty reply with showDialog set takes this path. An empty reply without it falls
        // through to parse and fails with null, showing nothing.
        if (TextUtils.isEmpty(result) && showDialog) {
            showErrorDialog(context, tag, type, result, showDialog, callback);
            return;
        }
        ResultCode rc = parse(result);
        // Any code other than 1, e.g. 0, passes the parsed rc to onInitFail so that its msg can
        // still be shown.
        if (rc != null && rc.code == 1) {
            callback.onInitSuccess(rc);
        } else {
            callback.onInitFail(rc);
        }
    }

    public static void handleSecondaryInitResult(Context context, String tag, int type, String result,
                                                 boolean showDialog, InitCallback2 callback) {
        handleInitResult(context, tag, type, result, showDialog, callback);
    }

    public static void handleDataResult(Context context, String tag, int type, String result, boolean showDialog,
                                        final DataCallback callback) {
        // Wraps the DataCallback so it follows exactly the same success and failure rules.
        handleInitResult(context, tag, type, result, showDialog, new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                callback.onInitSuccess(resultCode);
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                callback.onInitFail(resultCode);
            }
        });
    }

    /**
     * The request of screen tag got no reply: tells the user and fails the callback at once.
     */
    public static void showErrorDialog(Context context, String tag, int type, String result, boolean showDialog,
                                       InitCallback2 callback) {
        Log.i("ErrorDialogUtil", "no reply for " + tag);
        // With a null listener the button only closes the dialog.
        new AlertDialog.Builder(context).setTitle("网络错误").setMessage("网络连接失败，请检查网络后重试")
                .setPositiveButton("确定", null).show();
        // The callback fails right after the dialog appears, without waiting for the user.
        if (callback != null) {
            callback.onInitFail(null);
        }
    }

    /**
     * A short message: the title, then the reply's msg when there is one. Used for success and
     * failure alike; rc may be null.
     */
    public static void show(Context context, String title, ResultCode rc) {
        String text = title == null ? "" : title;
        // Title "登录失败" with msg "密码错误" gives "登录失败：密码错误". A null title with that msg gives just
        // the msg. A msg equal to the title is not repeated.
        if (rc != null && CommonUtil.isValid(rc.msg) && !rc.msg.equals(text)) {
            text = text.length() == 0 ? rc.msg : text + "：" + rc.msg;
        }
        // With no title and no usable msg, nothing is shown.
        if (text.length() > 0) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showError(Context context, String title, ResultCode rc) { show(context, title, rc); }

    public static void showResult(Context context, String title, ResultCode rc) { show(context, title, rc); }

    public static void showResultError(Context context, String title, ResultCode rc) { show(context, title, rc); }

    public static void showPaySuccess(String title, double money, Activity activity) {
        showPayResult(title, money, activity);
    }

    public static void showPayFailure(String title, double money, Activity activity) {
        showPayResult(title, money, activity);
    }

    /** Pay-result dialog with the amount; its button closes the pay screen. */
    private static void showPayResult(String title, double money, final Activity activity) {
        // Not cancelable, so only the button closes it, and pressing it also finishes the
        // activity.
        new AlertDialog.Builder(activity).setTitle(title).setMessage("金额：" + money + "元").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    public static boolean isWxInstalled(Context context) {
        try {
            // Finding the package is the whole test; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Any failure of the WebView lookup falls back to the JVM's http.agent property, which
            // may be null.
            return System.getProperty("http.agent");
        }
    }

    public static boolean isEmulatorEnv(Context context) {
        // True when any one of these build values matches an emulator pattern; a single match is
        // enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /** A real, unrooted device running a release build, with no hook framework. */
    public static boolean isTrustedDevice(Context context) {
        // True only when all three checks find nothing.
        return !isEmulatorEnv(context) && !DeviceUtils.isCustomRom(context)
                && !DeviceUtils.isEnvironmentUnsafe(context);
    }
}
