/*
 * Updates the download dialog from messages on the handler's thread. A size message sets the bar's
 * maximum and the total text, and progress messages move the bar and both texts. Error messages
 * show their text in the title and in a toast.
 */
package com.game.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows AppUpdater's download in its dialog: 1000 = total size, 2000 = bytes so far, 3000 = an
 * error text. The download thread dismisses the dialog itself.
 */
public class DownloadHandler extends Handler {

    private Context context;
    private TextView fileMax;
    private TextView fileMin;
    private TextView fileProgress;
    private TextView dialogTitle;
    private ProgressBar progressBar;
    /**
     * Remembered from message 1000 so that later 2000 messages can compute a percent; it is 0
     * until then.
     */
    private int max = 0;

    public DownloadHandler(Context context, Dialog updateDialog, TextView fileMax, TextView fileMin,
                           TextView fileProgress, TextView dialogTitle, ProgressBar progressBar) {
        this.context = context;
        this.fileMax = fileMax;
        this.fileMin = fileMin;
        this.fileProgress = fileProgress;
        this.dialogTitle = dialogTitle;
        this.progressBar = progressBar;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // msg.obj must be an Integer for 1000 and 2000 and a String for 3000; any other
                // what is ignored.
                max = (Integer) msg.obj;
                progressBar.setMax(max);
                fileMax.setText(Formatter.formatFileSize(context, max));
                break;
            case 2000:
                int done = (Integer) msg.obj;
                progressBar.setProgress(done);
                fileMin.setText(Formatter.formatFileSize(context, done));
                // Before the size is known the percent is skipped, which avoids dividing by zero.
                if (max > 0) {
                    // Long arithmetic, because done * 100 overflows an int above about 21 MB. For
                    // example, 500,000 of 2,000,000 bytes gives 25%, rounded down.
                    fileProgress.setText(done * 100L / max + "%");
                }
                break;
            case 3000:
                dialogTitle.setText((String) msg.obj);
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
