/*
 * Brings the SDK up for a game and tears it down again. The two-argument getInstance records the
 * game activity. init then reads the app's manifest meta-data into YTAppService, collects device
 * facts, starts the service and a repeating heartbeat alarm, and hands the activity to
 * UpdateManager. It then posts the init request; a successful reply starts the exit-ad fetch
 * before the game's callback fires. The static game activity is shared by the ball, notice and
 * release calls, so those need init to have run first. recycle undoes the alarm, service, ball,
 * pages and dialogs.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.sdk.bean.AdavertBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.cmsnet.CommonParamFiller;
import com.game.sdk.cmsnet.task.CmsInitTask;
import com.game.sdk.domain.InitCallback;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ParamJson;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.DataCallback;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.init.UpdateManager;
import com.game.sdk.ui.LoginActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.AppUpdater;
import com.game.sdk.util.DeviceUtils;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.game.sdk.util.OutAppAdDialog;
import com.game.sdk.util.PortraitAdDialog;
import com.game.sdk.util.PreferencesUtil;
import com.game.sdk.view.NoticeView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Entry point of the SDK for the game: init, login, the floating ball, the exit ad and release.
 */
public class YTSDKManager {

    /**
     * Created in init, so it stays null until the SDK has been started.
     */
    public static PreferencesUtil preferencesUtil;

    /**
     * The game's activity given at init; the ball, the notice and the SDK's dialogs sit on it.
     */
    public static Activity gameActivity;

    /**
     * Created lazily and never cleared, so a new init after recycle reuses the same object.
     */
    private static YTSDKManager instance;

    /**
     * 1 = portrait, 2 = landscape.
     */
    private static int screenView;

    /**
     * Kept so recycle can cancel the exact alarm init registered.
     */
    private PendingIntent heartbeatIntent;

    /**
     * Only the latest notice is remembered, for recycle to dismiss.
     */
    private Dialog noticeDialog;

    /**
     * Returns the single manager, creating it on the first call; this overload does not start the
     * SDK.
     */
    public static YTSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new YTSDKManager();
        }
        return instance;
    }

    /**
     * Starts the SDK. The callback arrives on the UI thread after this method has returned.
     */
    public static YTSDKManager getInstance(Activity activity, InitCallback callback) {
        // Set before init so that later ball, notice and release calls use this activity.
        gameActivity = activity;
        getInstance(activity).init(activity, callback);
        return instance;
    }

    public static void setScreenViewStatus(int status, Activity activity) {
        screenView = status;
    }

    public int getScreenView() {
        return screenView;
    }

    private void init(final Activity activity, final InitCallback callback) {
        // The application context outlives the activity, so it is used for the preferences, image
        // loader, service and alarm.
        final Context context = activity.getApplicationContext();
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            // Bundle.getInt returns 0 when the key is missing or not an int, so appId then becomes
            // "0".
            int appid = meta.getInt("DJ_APPID");
            // The number is turned into text, e.g. 1024 becomes "1024", and that same text serves
            // as both gameId and appId.
            YTAppService.gameId = YTAppService.appId = "" + appid;
            YTAppService.codecKey = meta.getString("DJ_CODECKEY").toCharArray();
            YTAppService.apiKey = meta.getString("DJ_APIKEY");
            YTAppService.packageName = activity.getPackageName();
            YTAppService.gameVersion = pm.getPackageInfo(YTAppService.packageName, 0).versionName;
            TouTiaoUtil.init(context, pm.getApplicationLabel(appInfo).toString(),
                    YTAppService.appId, appid);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; init carries on with whichever YTAppService fields
            // were set before it.
            Log.e("catch", "err: ", e);
        }
        DeviceUtils.collectDeviceMsg(activity);
        preferencesUtil = new PreferencesUtil(context);
        // ImageLoader is a process-wide singleton; the guard keeps a repeated init from
        // reconfiguring a loader that is already set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        // Keeps YTAppService running; recycle stops it again.
        YTAppService.startIfNotRunning(context);

        // Seconds become milliseconds in long arithmetic, e.g. 30 gives 30000, and the first beat
        // fires one interval after now.
        long interval = YTAppService.heartbeatIntervalSeconds * 1000L;
        // Request code 0 with the same receiver intent yields an equal PendingIntent on every
        // init, so setRepeating replaces the earlier alarm rather than adding one. FLAG_IMMUTABLE
        // is required on newer Android.
        heartbeatIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, MyBroadCastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
                AlarmManager.RTC, System.currentTimeMillis() + interval, interval, heartbeatIntent);

        // Gives UpdateManager the activity for update dialogs and clears any offer left from an
        // earlier start.
        UpdateManager.getInstance().init(activity);

        ParamJson params = new ParamJson();
        // Adds the shared device and app fields and the action name before params are turned into
        // text.
        CommonParamFiller.fillCommonParams(params, "init");
        new CmsInitTask(new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // The ad fetch is not awaited, so the game may get its success before the ad is
                // saved.
                fetchAd(context);
                callback.onInitSuccess(resultCode.data);
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                // With no reply at all, the game gets a null message.
                callback.onInitFail(resultCode == null ? null : resultCode.msg);
            }
        }).executeOnExecutor(YTAppService.threadPool, context,
                "https://sdk.platform.example/sdk/init.php", params.buildParams().toString(),
                true, true, true, true);
    }

    /**
     * The exit dialog's ad, kept under "ADAVERT" for OutAppAdDialog and PortraitAdDialog.
     */
    private void fetchAd(final Context context) {
        // A failed fetch only logs, so an ad saved by an earlier run stays in place.
        CmsApi.fetchAdData(context, new DataCallback() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // Gson maps the data's JSON keys onto AdavertBean's fields by name.
                AdavertBean bean = new Gson().fromJson(resultCode.data, AdavertBean.class);
                PreferencesUtil.saveObject(context, bean, "ADAVERT");
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                Logger.msg("广告获取失败");
            }
        });
    }

    /**
     * The boolean is not used.
     */
    public void showLogin(Activity activity, boolean flag, OnLoginListener listener) {
        // The listener slot is static, so it is set before the page starts, and a later call
        // replaces it.
        LoginActivity.loginListener = listener;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void showFloatView() {
        // Before init, gameActivity is null and FloatWindowManager shows nothing.
        FloatWindowManager.getInstance(gameActivity).showFloatWindow(gameActivity);
    }

    public void hidFloatView() {
        FloatWindowManager.getInstance(gameActivity).removeFloatView(gameActivity);
    }

    /**
     * Shows the init reply's notice page (YTAppService.noticeUrl) over the game. The page
     * closes it through its back bridge, which may call from a JavaScript thread.
     */
    public void showNotice() {
        // If the init reply gave no notice URL, there is nothing to show.
        if (TextUtils.isEmpty(YTAppService.noticeUrl)) {
            return;
        }
        final Dialog dialog = new Dialog(gameActivity,
                MResource.getIdByName(gameActivity, "style", "MyDialog"));
        NoticeView noticeView = new NoticeView(gameActivity);
        noticeView.getJsInteration().setOnJsClickBackListener(new NoticeView.OnJsClickBackListener() {
            @Override
            public void onBack() {
                // Dialog.dismiss must run on the UI thread, so the call is moved there.
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.setContentView(noticeView.getContentView());
        // Replaces any earlier notice reference, so recycle dismisses only the latest one.
        noticeDialog = dialog;
        dialog.show();
    }

    public void doOutAdavert(Activity activity, boolean cancel, ClickCallback callback) {
        OutAppAdDialog.showAdDialog(activity, cancel, callback);
    }

    /**
     * Releases the SDK when the game exits.
     */
    public void recycle() {
        // The ball goes first, while the game's views still exist; the alarm is then cancelled
        // with the same PendingIntent that init registered.
        hidFloatView();
        ((AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE)).cancel(heartbeatIntent);
        // Stops the service that init started; the next init starts it again.
        gameActivity.stopService(new Intent(gameActivity, YTAppService.class));
        // Closes every SDK page tracked by ActivityStackManager before the leftover dialogs are
        // dismissed.
        ActivityStackManager.getInstance().finishAll();
        AppUpdater.dismissDialog();
        OutAppAdDialog.dismissAdDialog();
        PortraitAdDialog.dismissAdDialog();
        // Stays null when no notice was shown in this run.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    public static void getUpdateStatus() {
        // Offers again an update that is still pending, e.g. on the game's resume; it does nothing
        // when none is pending or its dialog is already up.
        UpdateManager.getInstance().showPending();
    }

    /**
     * The view is detached, stops loading and drops its children before destroy, since it must not
     * be used after destroy.
     */
    public static void DestroyWebView(WebView webView) {
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
