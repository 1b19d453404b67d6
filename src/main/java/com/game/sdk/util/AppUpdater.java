/*
 * Shows an update dialog for a new app version; on confirm, it downloads the package on a
 * background thread and launches the system installer. showUpdate stores the Version in a static
 * field, builds the dialog through buildDialog and shows it. The confirm button swaps the info
 * panel for a progress panel and calls startDownload. downloadApk streams the file and reports to
 * a DownloadHandler with codes 1000 (total size), 2000 (bytes so far) and 3000 (error text). The
 * dialog and version live in static fields, so only one update dialog is tracked at a time.
 */
package com.game.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.ClickCallback;
import com.game.sdk.YTAppService;
import com.game.sdk.bean.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class AppUpdater {

    /**
     * Set by buildDialog and cleared when the dialog is dismissed; isDialogShowing and
     * dismissDialog read it.
     */
    public static Dialog updateDialog = null;

    /**
     * Must be set before buildDialog runs, because the texts, the cancel button and the confirm
     * action all read it; showUpdate assigns it first.
     */
    static Version version = null;
    private static View versionView;

    /**
     * The field is cleared only when the dialog was showing, so a dialog that was built but not
     * shown stays referenced.
     */
    public static void dismissDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * Resources are looked up by name through MResource, so the style, layout and view ids must
     * exist under exactly these names in the host app.
     */
    public static void buildDialog(final Context context, final ClickCallback callback, final String loginStatus) {
        updateDialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialog"));
        Window window = updateDialog.getWindow();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);

        versionView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "new_layout_version_dialog"), null);

        TextView cancel = (TextView) versionView
                .findViewById(MResource.getIdByName(context, "id", "cacel"));
        final TextView confirm = (TextView) versionView
                .findViewById(MResource.getIdByName(context, "id", "confirm"));

        TextView version_nb = (TextView) versionView
                .findViewById(MResource.getIdByName(context, "id", "version_nb"));
        TextView version_des = (TextView) versionView
                .findViewById(MResource.getIdByName(context, "id", "version_des"));

        final FrameLayout versionFrameLayout = (FrameLayout) versionView.findViewById(MResource.getIdByName(context, "id", "versionFrameLayout"));
        final LinearLayout progressLayout = (LinearLayout) versionView.findViewById(MResource.getIdByName(context, "id", "downloadProgressbar"));

        final TextView file_progress = (TextView) versionView.findViewById(MResource.getIdByName(context, "id", "file_progress"));
        final TextView dialog_title =  (TextView) versionView.findViewById(MResource.getIdByName(context, "id", "dialog_title"));

        final TextView file_max = (TextView) versionView.findViewById(MResource.getIdByName(context, "id", "file_max"));
        final TextView file_min = (TextView) versionView.findViewById(MResource.getIdByName(context, "id", "file_min"));
        final ProgressBar progressBar = (ProgressBar) versionView.findViewById(MResource.getIdByName(context, "id", "download_progressbar"));

        if (version != null) {
            version_nb.setText("新版本 V" + version.getGame_version());
            version_des.setText(Html.fromHtml(version.getTip()));
            // A forceupdate value of "1" removes the cancel button, leaving confirm as the only
            // choice; any other value, or null, keeps it.
            if (version != null && version.getForceupdate() != null
                    && "1".equals(version.getForceupdate())) {
                cancel.setVisibility(View.GONE);
            }else {
                cancel.setVisibility(View.VISIBLE);
            }
        }
        // These defaults are replaced by showUpdate, which applies its own cancelable flag before
        // showing.
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.setContentView(versionView);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(updateDialog != null){
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                callback.cancel();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no version, confirm does nothing, not even the callback.
                if (version != null) {
                    versionFrameLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    if(CommonUtil.isValid(version.getUrl())) {
                        startDownload(context, updateDialog, version.getUrl(), file_max, file_min, file_progress, dialog_title, progressBar, loginStatus);
                    } else {
                        Logger.msg("url为空");
                    }

                    // The callback fires right after the download thread is started, not when the
                    // download finishes.
                    callback.confirm();
                }
            }
        });
    }

    /**
     * A null context is logged and ignored. YTAppService.skipUpdateCheck is set to true only when
     * the dialog is actually shown here.
     */
    public static void showUpdate(Context context, Version update, boolean cancelable, final String loginStatus, ClickCallback callback) {
        if (context == null) {
            Logger.msg("上下文路径为空");
            return;
        }
        version = update;
        buildDialog(context, callback, loginStatus);
        if (updateDialog != null && !updateDialog.isShowing()) {
            YTAppService.skipUpdateCheck = true;
            updateDialog.setCancelable(cancelable);
            updateDialog.show();
        }
    }

    private static void startDownload(final Context context, final Dialog updateDialog, final String url,
                                      TextView file_max, TextView file_min, TextView file_progress, TextView dialog_title, ProgressBar file_progressbar, final String loginStatus) {
        // The updateDialog parameter is the instance captured when confirm was clicked. The thread
        // dismisses that instance even if the static field changes in the meantime.
        final DownloadHandler handler = new DownloadHandler(context, updateDialog, file_max, file_min, file_progress, dialog_title, file_progressbar);
        new Thread() {
            @Override
            public void run() {
                try {
                    File apkFile = downloadApk(context, handler, url);
                    if (apkFile == null) {
                        Message msg = new Message();
                        msg.obj = "下载文件失败：FILE IS NULL";
                        msg.what = 3000;
                        handler.sendMessage(msg);
                    }
                    sleep(3000);
                    if (context != null) {
                        // A file is installed only if it exists and its name ends in .apk;
                        // otherwise a 3000 message carries the error text. When loginStatus is
                        // "init", YTAppService.loggedIn is set before the installer opens.
                        if (apkFile == null || !apkFile.getName().endsWith(".apk")) {
                            Message msg = new Message();
                            msg.obj = "下载文件格式不对： NOT IS .APK FILE";
                            msg.what = 3000;
                            handler.sendMessage(msg);
                        } else {
                            if (!TextUtils.isEmpty(loginStatus) && "init".equals(loginStatus)) {
                                YTAppService.loggedIn = true;
                            }
                            // 下载完成后安装
                            installApk(context, apkFile);
                        }
                    }
                    // The dialog is dismissed on every path, success or failure, including after
                    // the installer has started.
                    updateDialog.dismiss();
                } catch (SocketException e) {
                    Logger.msg("下载文件出错");
                    updateDialog.dismiss();
                } catch (Exception e) {
                    Log.e("catch", "err: ", e);
                    Logger.msg("下载文件出错");
                    updateDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity. The
     * file is passed as a file Uri with the Android package-archive content type.
     */
    public static void installApk(Context context, File file) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isDialogShowing() {
        return updateDialog != null ? updateDialog.isShowing() : false;
    }

    /**
     * Always writes the same file name, "djgame.apk", so each download overwrites the previous
     * one. Returns null if FileHelper supplies no file or an IOException occurs while connecting
     * or reading. The streams are closed in finally either way, and a failure while closing
     * propagates as IOException.
     */
    public static File downloadApk(final Context context, final Handler handler, String url) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File file = FileHelper.getFilesFile(context, "djgame" + ".apk");
        if (file != null) {
            try {
                URL apkUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                conn.setConnectTimeout(5000);
                int fileSize = conn.getContentLength();
                // getContentLength returns -1 when the server sends no length. That case is
                // reported as a 3000 message, but the download still continues.
                if (fileSize > 0) {
                    Message msg = new Message();
                    msg.obj = fileSize;
                    msg.what = 1000;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = "文件大小：file size is 0";
                    msg.what = 3000;
                    handler.sendMessage(msg);
                }

                inputStream = conn.getInputStream();
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(inputStream);

                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Sends one progress message per read with the running total. For example, a
                // 2500-byte file read in chunks of up to 1024 bytes could report 1024, 2048 and
                // then 2500.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    Message msg = new Message();
                    msg.obj = total;
                    msg.what = 2000;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                Log.e("catch", "err: ", e);
                file = null;
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return file;
    }
}
