/*
 * Shows an advertising dialog built from an AdavertBean cached in preferences under "ADAVERT". Its
 * close, cancel and confirm buttons report to a ClickCallback, and its image opens the ad link in
 * a browser. showAdDialog calls buildAdDialog, which creates the dialog, sizes its content for the
 * screen orientation, loads the image and wires the listeners; the dialog is then shown with the
 * requested cancelable flag. The dialog and bean are kept in static fields, so each build replaces
 * the previous ones and dismissAdDialog acts on the latest.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.ClickCallback;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.AdavertBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OutAppAdDialog {

    public static Dialog adDialog = null;
    private static View dialogView;
    static AdavertBean adBean = null;
    private View.OnClickListener clickListener;

    /**
     * The field is nulled only if the dialog was showing. The button listeners dismiss without
     * clearing it, so afterwards isAdDialogShowing returns false while adDialog stays set.
     */
    public static void dismissAdDialog() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            adDialog = null;
        }
    }

    public static void buildAdDialog(final Activity activity, final ClickCallback callback) {
        adDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "MyDialog"));
        Window window = adDialog.getWindow();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);

        dialogView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "new_layout_dialog_outapp"), null);
        // A screen view value of 1 is treated as landscape when sizing the content.
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            adjustDialogWidth(activity, true, dialogView);
        } else {
            adjustDialogWidth(activity, false, dialogView);
        }
        RelativeLayout title_right = (RelativeLayout) dialogView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
        TextView cancel = (TextView) dialogView.findViewById(MResource.getIdByName(activity, "id", "cacel"));
        TextView confirm = (TextView) dialogView.findViewById(MResource.getIdByName(activity, "id", "confirm"));

        ImageView adavert_img = (ImageView) dialogView.findViewById(MResource.getIdByName(activity, "id", "adavert_img"));

        try {
            // The shared PreferencesUtil is created first if absent, before the static getObject
            // read.
            if (YTSDKManager.preferencesUtil == null) {
                YTSDKManager.preferencesUtil = new PreferencesUtil(activity);
            }
            // The image is loaded only when a bean was stored, with its path appended to a fixed
            // base URL. An OutOfMemoryError is logged and any other exception is dropped; the
            // image then stays empty, but the dialog still shows.
            adBean = (AdavertBean) PreferencesUtil.getObject(activity, "ADAVERT");
            if (adBean != null){
                ImageLoader.getInstance().displayImage("https://sdk.example/rewrite/"+adBean.getImgPath(), adavert_img,ImageOptionsUtil.getDisplayOptions(activity));
            }

        } catch (OutOfMemoryError e) {
            Logger.msg("图片加载失败");
        } catch (Exception e) {

        }

        adDialog.setCancelable(true);
        adDialog.setCanceledOnTouchOutside(true);
        adDialog.setContentView(dialogView);

        // The close area calls cancel before dismissing, while the cancel button dismisses first;
        // both end in callback.cancel.
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel();
                if(adDialog != null){
                    adDialog.dismiss();
                }


            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adDialog != null){
                    adDialog.dismiss();
                }
                callback.cancel();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adDialog != null){
                    adDialog.dismiss();
                }
                callback.confirm();
            }
        });

        adavert_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBean != null && !TextUtils.isEmpty(adBean.getImgADLinkUrl()) &&
                        !adBean.getImgADLinkUrl().equals("http://") && adBean.getImgADLinkUrl().length() > 7 &&
                        (adBean.getImgADLinkUrl().startsWith("http://") || adBean.getImgADLinkUrl().startsWith("https://"))) {
                    try {
                        Intent intent = new  Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(adBean.getImgADLinkUrl());
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("catch", "err: ", e);
                    }
                }
                OutAppAdDialog.dismissAdDialog();
            }
        });
    }

    /**
     * Sets the width of the "linearlayout" view directly on its existing layout params: five
     * sixths of the screen width in landscape and half in portrait. On a 1080-pixel-wide screen,
     * landscape gives 1080 - 180 = 900 and portrait gives 1080 - 540 = 540. Integer division
     * rounds the subtracted part down.
     */
    private static void adjustDialogWidth(Activity activity, boolean landScape, View contentView) {
        LinearLayout linearlayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "linearlayout"));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (linearlayout != null) {
            android.widget.LinearLayout.LayoutParams paramLinear = (android.widget.LinearLayout.LayoutParams) linearlayout.getLayoutParams();
            if (landScape) {
                if (screenInches >= 6) {
                    paramLinear.width = width - (width / 6);
                } else {
                    paramLinear.width = width - (width / 6);
                }
            } else {
                paramLinear.width = width - (width / 2);
            }
        }
    }

    /**
     * The dialog is built as cancelable, and this flag replaces that default before it is shown.
     */
    public static void showAdDialog(Activity activity, boolean cancelable, ClickCallback callback) {
        buildAdDialog(activity, callback);
        if (adDialog != null && !adDialog.isShowing()) {
            adDialog.setCancelable(cancelable);
            adDialog.show();
        }
    }

    public static boolean isAdDialogShowing() {
        return adDialog != null ? adDialog.isShowing() : false;
    }

}
