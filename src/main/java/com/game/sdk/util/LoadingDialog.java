/*
 * Keeps at most one progress dialog in a static field, so any screen can open or close it without
 * holding a reference. show always dismisses the current one first, and the alias methods all
 * route to the same two methods.
 */
package com.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * One shared modal progress dialog. show replaces the one showing; dismiss is safe at any time.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        show(context, false, message);
    }

    public static void show(Context context, boolean cancelable, String message) {
        // Closing the old dialog first keeps only one on screen; otherwise the field would lose
        // track of it and it could never be dismissed.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        // The field is cleared before dismissing, so a failing dismiss still leaves no stale
        // dialog for isShowing or the next show.
        ProgressDialog showing = dialog;
        dialog = null;
        try {
            if (showing != null && showing.isShowing()) {
                showing.dismiss();
            }
        } catch (Exception e) {
            // its activity is already gone
            Log.e("catch", "err: ", e);
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void showLoading(Context context, String message) { show(context, message); }

    public static void dismissLoading() { dismiss(); }

    public static void close() { dismiss(); }
}
