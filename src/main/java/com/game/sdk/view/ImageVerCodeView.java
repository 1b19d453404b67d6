/*
 * Shows an image code fetched over the network and checks what the user types. Each load runs on a
 * plain thread and posts the bitmap to the ImageView, and tapping the image fetches a new one.
 * Confirm sends the trimmed text to UserApi.checkImageCode while the loading dialog is up. Success
 * closes the activity with RESULT_OK; failure shows an error, clears the field and fetches a fresh
 * image.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.DataFetcher;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image code asked for before a register retry. On a passed check the activity finishes with
 * RESULT_OK, and its caller registers.
 */
public class ImageVerCodeView extends BaseView {

    private Activity activity;
    private ImageView codeImage;
    private EditText codeEdit;
    private Button confirmButton;

    public ImageVerCodeView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity,
                "layout", "sdk_image_code"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            // wrapContent is true here, so this page takes its content's height, unlike the list
            // pages.
            setViewHeight(activity, true, true);
        } else {
            setViewHeight(activity, false, true);
        }
        codeImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity,
                "id", "iv_code"));
        codeEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity,
                "id", "et_code"));
        confirmButton = (Button) contentView.findViewById(MResource.getIdByName(activity,
                "id", "btn_confirm"));
        codeImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        loadImage();
    }

    /**
     * The GET also gives the captcha session (DataFetcher.registerSessionId) that checkVerify sends.
     */
    private void loadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read blocks, so each load gets a new thread; only setImageBitmap
                // goes back to the UI thread.
                InputStream in = DataFetcher.getInstance(activity)
                        .getStream("https://sdk.platform.example/index.php/Web/Register/verify");
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.e("catch", "err: ", e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bitmap is null when the reply could not be decoded, which leaves the
                        // ImageView empty.
                        codeImage.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == codeImage.getId()) {
            loadImage();
        } else if (v.getId() == confirmButton.getId()) {
            String code = codeEdit.getText().toString().trim();
            // An empty or whitespace-only entry is rejected here, and no request is sent.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            LoadingDialog.show(activity, "验证中...");
            UserApi.checkImageCode(activity, code, new InitCallback2() {
                @Override
                public void onInitSuccess(ResultCode resultCode) {
                    LoadingDialog.dismiss();
                    // RESULT_OK tells the activity's caller that the check passed, so the caller
                    // goes ahead with the register.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onInitFail(ResultCode resultCode) {
                    LoadingDialog.dismiss();
                    ErrorDialogUtil.show(activity, "验证失败", resultCode);
                    // A failed check also replaces the image, so the user types against a new
                    // code.
                    codeEdit.setText("");
                    loadImage();
                }
            });
        }
    }
}
