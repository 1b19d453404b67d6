/*
 * Shows a slightly transparent portrait advertising dialog whose image comes from the AdavertBean
 * cached in preferences under "ADAVERT". Tapping the image opens the ad link through
 * FloatWindowManager and then dismisses the dialog. The dialog and bean are static, so each
 * rebuild in showAdDialog replaces any earlier ones.
 */
package com.game.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.AdavertBean;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PortraitAdDialog {

    public static Dialog adDialog = null;
    private static View dialogView;
    static AdavertBean adBean = null;

    /**
     * The field is cleared only when the dialog was showing.
     */
    public static void dismissAdDialog() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            adDialog = null;
        }
    }

    public static void buildAdDialog(final Context context) {
        adDialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialog"));
        Window window = adDialog.getWindow();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        // An alpha of 0.9 makes the whole window 90% opaque.
        attributes.alpha = 0.9f;
        window.setAttributes(attributes);

        dialogView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "new_advert_dialog_portrait"), null);
        ImageView adavert_img = (ImageView) dialogView.findViewById(MResource.getIdByName(context, "id", "adavert_img"));

        // Any failure while reading is swallowed, leaving adBean with whatever an earlier build
        // stored, possibly null.
        try {
            if (YTSDKManager.preferencesUtil == null) {
                YTSDKManager.preferencesUtil = new PreferencesUtil(context);
            }
            adBean = (AdavertBean) PreferencesUtil.getObject(context, "ADAVERT");

        } catch (Exception e) {

        }
        // Without a bean, the image view stays empty, but the dialog is still built and can be
        // shown.
        if (adBean != null){
            ImageLoader.getInstance().displayImage("https://sdk.example/rewrite/"+adBean.getImgPath(), adavert_img,ImageOptionsUtil.getDisplayOptions(context));
        }


        adDialog.setCancelable(true);
        adDialog.setCanceledOnTouchOutside(true);
        adDialog.setContentView(dialogView);

        adavert_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any link longer than 7 characters is passed on together with the ad name, with
                // no check of its scheme.
                if (adBean != null && adBean.getImgADLinkUrl() != null && adBean.getImgADLinkUrl().length() >7){
                    FloatWindowManager.getInstance(context).openWebPage(context,adBean.getImgADLinkUrl(),adBean.getAdname());
                }
                PortraitAdDialog.dismissAdDialog();
            }

        });
    }


    public static void showAdDialog(Context context, boolean cancelable) {
        buildAdDialog(context);
        if (adDialog != null && !adDialog.isShowing()) {
            adDialog.setCancelable(cancelable);
            adDialog.show();
        }
    }

    public static boolean isAdDialogShowing() {
        return adDialog != null ? adDialog.isShowing() : false;
    }

}
