/*
 * Shows the account name and password of a newly registered account on a screen, and can render
 * the same details into a picture saved to external storage. The constructor inflates the layout,
 * sizes it, then binds the views and fills in the text, in that order. saveToAlbum runs on a
 * worker thread: it builds a second layout, turns it into a bitmap through getViewBitmap, writes
 * it with saveImageToGallery, and reports to an OnSavePictureListener.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.util.MResource;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RegisterSuccessView extends BaseView {

    private String username, password;
    private Button saveAccountButton;//保存账号
    private TextView usernameView, passwordView;
    private ImageView backImage;
    private Context context;
    private View.OnClickListener clickListener;


    /**
     * When either the name or the password is empty, nothing is inflated or bound and the click
     * listener is not stored.
     */
    public RegisterSuccessView(Activity activity, String username, String password, View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            this.clickListener = onClickListener;
            context = activity;
            this.username = username;
            this.password = password;
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(MResource.getIdByName(activity,
                    "layout", "sdk_one_register_success"), null);
            // A screen view value of 1 passes true as the first flag to setViewHeight; any other
            // value passes false.
            if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
                setViewHeight(activity, true, true);
            } else {
                setViewHeight(activity, false, true);
            }
            // bindViews needs contentView already inflated and clickListener already set, and
            // showAccountInfo needs the text views it finds.
            bindViews();
            showAccountInfo();
        }
    }

    private void showAccountInfo() {
        String usernameStr = String.format("账号:%s", username);
        String passwordStr = String.format("密码:%s", password);
        usernameView.setText(usernameStr);
        passwordView.setText(passwordStr);

    }

    /**
     * The save button and the back image share the listener passed to the constructor; this
     * class's own onClick is empty, so that listener handles both taps.
     */
    private void bindViews() {

        usernameView = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "tv_username"));
        passwordView = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "tv_password"));
        saveAccountButton = (Button) contentView.findViewById(MResource.getIdByName(context, "id", "btn_save_account"));
        backImage = (ImageView) contentView.findViewById(MResource.getIdByName(context, "id", "iv_back"));
        saveAccountButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
    }

    /**
     * Appends the current time in milliseconds, Base64-encodes the bytes on one line (NO_WRAP),
     * then adds ".jpg". For "ab" at time 5: "ab5" becomes "YWI1.jpg".
     */
    public static String encodeToString(String username) {
        username = username + System.currentTimeMillis();
        return Base64.encodeToString(username.getBytes(), Base64.NO_WRAP) + ".jpg";
    }

    /**
     * 将view转化为bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bmp = null;
        try {
            // An UNSPECIFIED spec of 0 lets the view take its natural size. The layout call then
            // gives it bounds, so the drawing cache has something to draw.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.buildDrawingCache();
            bmp = view.getDrawingCache();
        } catch (Exception e) {
        }
        return bmp;
    }


    /**
     * 保存图片
     *
     * @param context
     * @param bmp
     * @return
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = FileHelper.getExternalFile("示例游戏");
        // mkdir creates only the last folder level, so this relies on the parent folder existing.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds, so 12345 gives "12345.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG at quality 100. The try-with-resources closes the stream, and the finally block
            // runs even when null is returned.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Log.e("catch", "err: ", e);
            return null;
        } catch (IOException e) {
            Log.e("catch", "err: ", e);
            return null;
        } finally {
            System.gc();
        }
        // 保存图片后发送广播通知更新数据库
        try {
            // Errors while registering the file with the media store are only logged, so the
            // method still returns the folder path once the write has succeeded.
            if (file.exists()) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            }
        } catch (FileNotFoundException e) {
            Log.e("catch", "err: ", e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the folder path rather than the file path; null above when writing failed.
        return appDir.getAbsolutePath();

    }

    public static void saveToAlbum(final String username, final String password, final Context context,
                                   final OnSavePictureListener listener) {
        // The dialog is shown on the caller's thread before the work moves to a background thread.
        // The listener is therefore called from that background thread.
        LoadingDialog.show(context, "加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater == null) {
                    // Each failed step reports onFail and stops, so the listener gets exactly one
                    // callback per call.
                    listener.onFail();
                    return;
                }
                View albumView = inflater.inflate(MResource.getIdByName(context,
                        "layout", "sdk_save_to_album"), null);
                if (albumView == null) {
                    listener.onFail();
                    return;
                }
                ImageView imageView = albumView.findViewById(MResource.getIdByName(context, "id", "login_album_img"));
                // With debugging on, the picture's image is replaced with another drawable before
                // rendering.
                if (YTAppService.debugEnabled) {
                    imageView.setImageResource(MResource.getIdByName(context, "drawable", "bg_dj_no_element"));
                }
                TextView usernameView = albumView.findViewById(MResource.getIdByName(context, "id", "tv_username"));
                TextView passwordView = albumView.findViewById(MResource.getIdByName(context, "id", "tv_password"));
                String usernameStr = String.format("账号:%s", username);
                String passwordStr = String.format("密码:%s", password);
                usernameView.setText(usernameStr);
                passwordView.setText(passwordStr);
                // The rendered bitmap comes from a layout that is never attached to a window, so
                // its size is set by getViewBitmap's measure and layout.
                Bitmap bitmap = getViewBitmap(albumView);
                if (bitmap == null) {
                    listener.onFail();
                    return;
                }
                File dir = FileHelper.getFilesFile(context, "account");
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                encodeToString(username);
                String saveImagePath = saveImageToGallery(context, bitmap);
                // On success the listener receives the folder path returned by saveImageToGallery.
                if (saveImagePath != null) {
                    listener.onSuccess(saveImagePath);
                } else {
                    listener.onFail();
                }
            }
        }).start();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public interface OnSavePictureListener {
        void onSuccess(String path);

        void onFail();
    }

    @Override
    public void onClick(View v) {

    }
}
