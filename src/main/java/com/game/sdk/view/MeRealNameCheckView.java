/*
 * Runs the security-check step before identity entry. It shows a masked form of the phone number
 * taken from the hosting intent, and can send an SMS code to that number with type "3". A send
 * that succeeds starts a 100-second countdown on the send button. The "下一步" button checks that a
 * code was typed, then verifies it with UserApi.checkSmsCode. On success it opens
 * MeRealNameIDActivity, passes the IdentitySwitch extra along, and finishes the current activity.
 * The phone field, set in inItData, is shared by both requests.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.ui.MeRealNameIDActivity;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

/**
 * 验证手机号
 */
public class MeRealNameCheckView extends BaseView {
    private Activity activity;

    /**
     * 顶部
     */
    private RelativeLayout unusedLayout, titleLeftLayout, titleRightLayout;

    private TextView titleName, bindPhoneText;

    /**
     * 主界面
     */
    private EditText codeEdit, passwordEdit;

    private Button updateButton, sendCodeButton;

    /**
     * Read from the intent's "phone" extra in inItData. It may be null, and it is passed to both
     * requests as is.
     */
    private String phone;

    public MeRealNameCheckView(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(MResource.getIdByName(activity, "layout", "new_updatecheckphone_portrait"), null);
        // The second flag is true here, unlike in the gift view; the first flag follows the
        // screen-view value 1 as elsewhere.
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(this.activity, true, true);
        } else {
            setViewHeight(this.activity, false, true);
        }
        setTitlebackground(this.activity);
        inItView();
        inItData();
    }

    /**
     * Counts down from 100000 ms in 1000 ms steps. Each tick disables the button and shows the
     * whole seconds left, so 42000 ms shows "42秒". At the end the button becomes clickable again
     * and reads "重新获取". The timer is not kept, so nothing here cancels it.
     */
    private void startCountdown(final Button sendVerificationCodeButton) {
        @SuppressWarnings("unused")
        CountDownTimer timer = new CountDownTimer(100 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (sendVerificationCodeButton != null) {
                    sendVerificationCodeButton.setClickable(false);
                    sendVerificationCodeButton.setText((millisUntilFinished / 1000) + "秒");
                }
            }

            @Override
            public void onFinish() {
                if (sendVerificationCodeButton != null) {
                    sendVerificationCodeButton.setClickable(true);
                    sendVerificationCodeButton.setText("重新获取");
                }
            }
        }.start();
    }

    /**
     * Only checks that the code field passes CommonUtil.isValid; the password field is not
     * checked.
     */
    private boolean checkCodeInput() {
        if (!CommonUtil.isValid(codeEdit.getText().toString())) {
            Toast.makeText(activity, "请填写验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void checkPhone(final Context context, String phone, String code, String password) {
        UserApi.checkSmsCode(context, phone, code, new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // Dismissal and navigation both depend on a non-null result.
                // FLAG_ACTIVITY_NEW_TASK is added before starting the next screen, and this
                // activity finishes so the user does not return to the check step.
                if (resultCode != null) {
                    LoadingDialog.dismiss();
                    Intent intent = new Intent(activity, MeRealNameIDActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Forwards the IdentitySwitch value this activity received, using 1 when the
                    // extra is missing.
                    intent.putExtra("IdentitySwitch", activity.getIntent().getIntExtra("IdentitySwitch", 1));
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(context, "验证失败", resultCode);
            }
        });
    }

    @Override
    public View getContentView() {
        return contentView;
    }


    /**
     * The countdown starts only after a successful send, so a failed send leaves the button
     * clickable for an immediate retry. On success the server's message is shown as a toast; on
     * failure it is shown in an error dialog.
     */
    public void get_MSG_Code(final Context context, String codeType, String phone, final Button sendVerificationCodeButton) {
        UserApi.sendSmsCode(context, phone, codeType, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode resultCode) {
                LoadingDialog.dismiss();
                if (resultCode != null) {
                    startCountdown(sendVerificationCodeButton);
                    Toast.makeText(context, resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(context, "发送失败", resultCode);
            }
        });
    }

    public void inItData() {
        phone = activity.getIntent().getStringExtra("phone");
        if (CommonUtil.isValid(phone)) {
            // Keeps characters 0–2 and 7–10, so "13812345678" becomes "138****5678". The phone
            // must have at least 11 characters, or substring throws
            // StringIndexOutOfBoundsException.
            String phoneResult = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            bindPhoneText.setText(phoneResult);
        }
        titleName.setText("安全验证");
        updateButton.setText("下一步");
    }

    public void inItView() {
        titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_right"));
        titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));

        bindPhoneText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "bind_phone"));
        codeEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "code_edit"));
        passwordEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "password"));


        sendCodeButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "send_code"));
        updateButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "update"));

        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The left title area removes the floating window before finishing, while the right one
        // only finishes.
        if (v.getId() == titleLeftLayout.getId()) {
            FloatWindowManager.getInstance(activity).removeFloatView(activity);
            activity.finish();
        } else if (v.getId() == titleRightLayout.getId()) {
            activity.finish();
        } else if (v.getId() == updateButton.getId()) {
            // The loading dialog is shown here and dismissed inside the checkPhone callbacks.
            if (checkCodeInput()) {
                LoadingDialog.show(activity, "验证中...");
                checkPhone(activity, phone, codeEdit.getText().toString(), passwordEdit.getText().toString());
            }
        } else if (v.getId() == sendCodeButton.getId()) {
            // Repeat sends are blocked only by the countdown making the button unclickable while
            // it ticks.
            LoadingDialog.show(activity, "发送中...");
            get_MSG_Code(activity, "3", phone, sendCodeButton);

        }
    }
}
