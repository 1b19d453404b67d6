/*
 * Verifies the account's currently bound phone number before it can be replaced. The constructor
 * inflates and sizes the layout, then runs inItView before inItData, because inItData writes into
 * views that inItView looks up. The send-code button requests an SMS code for the phone taken from
 * the launching intent, and a success starts a countdown on that button. The update button first
 * checks that a code was typed, then asks the server to verify the phone and code. A success opens
 * MeUpdatePhoneActivity and finishes the host activity.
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
import com.game.sdk.ui.MeUpdatePhoneActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class MeUpdateCheckPhoneView extends BaseView {
    private RelativeLayout rootLayout;
    private RelativeLayout titleLeftLinear;
    private RelativeLayout titleRight;
    private TextView titleName;

    private TextView bindPhone;
    private EditText codeEdit, passwordEdit;
    private String phone;

    private Button sendCodeButton, updateButton;
    private Activity activity;

    public MeUpdateCheckPhoneView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "new_updatecheckphone_portrait"),
                null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1)
            setViewHeight(this.activity, true, true);
        else
            setViewHeight(this.activity, false, true);
        setTitlebackground(this.activity);
        inItView();
        inItData();
    }

    /**
     * 计时器
     */
    private void startCountdown(final Button sendCode) {
        // Runs for 100000 ms with a tick every 1000 ms, so about 100 seconds. Each tick makes the
        // button unclickable and shows the whole seconds left: 42300 ms left gives "42秒". On
        // finish the button becomes clickable again with a retry label. Each call starts a new
        // timer; no reference to it is kept.
        CountDownTimer timer = new CountDownTimer(100000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (sendCode != null) {
                    sendCode.setClickable(false);
                    sendCode.setText(millisUntilFinished / 1000 + "秒");
                }

            }

            @Override
            public void onFinish() {
                if (sendCode != null) {
                    sendCode.setClickable(true);
                    sendCode.setText("重新获取");
                }

            }
        };
        timer.start();
    }

    /**
     * 验证输入
     */
    private boolean validateCodeInput() {
        // Only the code field is checked. A value that CommonUtil.isValid rejects shows a toast
        // and returns false, so onClick never opens the loading dialog or sends a request.
        if (!CommonUtil.isValid(codeEdit.getText().toString())) {
            Toast.makeText(activity, "请填写验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 验证验证码和手机号
     */
    public void checkPhone(final Context context, String phone, String code, String psw) {
        // On failure, the loading dialog opened in onClick is dismissed and an error dialog shows
        // the server result.
        UserApi.checkSmsCode(context,phone, code, new InitCallback2() {
            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.showError(context, "检验不通过", result);
            }

            @Override
            public void onInitSuccess(ResultCode result) {
                // Only a non-null success result dismisses the dialog and moves on to the
                // new-phone screen.
                if (result != null) {
                    LoadingDialog.dismiss();
                    Intent intent = new Intent(activity, MeUpdatePhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "from" extra set to "phone" is handed to the new-phone screen. Finishing
                    // this activity afterwards keeps the check step out of the back stack.
                    intent.putExtra("from", "phone");
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * 获得验证码
     */
    public void get_MSG_Code(final Context context, String type, String phone, final Button button) {
        // The type string is forwarded unchanged; onClick passes "3". A success starts the
        // countdown on the given button and shows the server's message as a toast.
        UserApi.sendSmsCode(context, phone, type, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                if (result != null) {
                    LoadingDialog.dismiss();
                    startCountdown(button);
                    Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.showError(context, "发送失败", result);
            }
        });
    }

    /**
     * 初始化数据
     */
    public void inItData() {
        // Read from the launching intent's "phone" extra. MeView sets this extra only when the
        // user already has a bound mobile.
        phone = activity.getIntent().getStringExtra("phone");
        if (CommonUtil.isValid(phone)) {
            // Keeps characters 0–2 and 7–10 and masks the middle, so 13812345678 becomes
            // 138****5678. substring(7, 11) requires the string to have at least 11 characters.
            String bind_phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            bindPhone.setText(bind_phone);
        }

        titleName.setText("验证原手机号码");
    }

    /**
     * 初始化控件
     */
    public void inItView() {
        titleLeftLinear = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_left_linear"));
        titleRight = (RelativeLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "title_right"));
        titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));

        bindPhone = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "bind_phone"));
        codeEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "code_edit"));
        passwordEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "password"));
        sendCodeButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "send_code"));
        updateButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "update"));

        // All four clickable views share this object as their listener, and onClick tells them
        // apart by view id.
        titleLeftLinear.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == titleLeftLinear.getId()) {
            // The left title area drops this activity from the stack manager's record and returns
            // to the floating window's "me" page. The right title area only finishes the activity.
            ActivityStackManager.getInstance().removeActivity("MeUpdateCheckPhoneActivity");
            FloatWindowManager.getInstance(activity).backToMe(activity);
        } else if (view.getId() == titleRight.getId()) {
            activity.finish();
        } else if (view.getId() == updateButton.getId()) {
            if (validateCodeInput()) {
                LoadingDialog.show(activity, "验证中...");
                checkPhone(activity, phone, codeEdit.getText().toString(), passwordEdit.getText().toString());
            }
        } else if (view.getId() == sendCodeButton.getId()) {
            LoadingDialog.show(activity, "发送中...");
            // The phone number sent is the one from the intent; no typed phone is used.
            get_MSG_Code(activity, "3", phone, sendCodeButton);
        }
    }

}
