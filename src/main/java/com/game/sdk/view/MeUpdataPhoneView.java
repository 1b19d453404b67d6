/*
 * Binds a phone number or changes it. The same screen handles both, and only the title differs,
 * chosen by the "from" intent extra. The user asks for an SMS code, then submits the number and
 * code through UserApi.bindMobile. A loading dialog covers each request, and a countdown locks the
 * send button after a code is sent. On success the phone is written to the local login store and
 * the cached profile. The float window is then restored and the activity finishes.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.UserInfoBean;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.db.impl.UserLoginManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class MeUpdataPhoneView extends BaseView {
    private RelativeLayout titleLeftLayout, titleRightLayout;

    private TextView titleText;

    private Activity activity;
    /**
     * Holds the "from" intent extra, which is null when the extra is absent. It only decides the
     * title.
     */
    private String fromSource;

    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button sendCodeButton, submitButton;

    /**
     * Same build order as the sibling views. inItView must come before inItData, because inItData
     * writes to titleText.
     */
    public MeUpdataPhoneView(Activity activity) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentView = layoutInflater.inflate(
                MResource.getIdByName(activity, "layout", "new_updatephone_portrait"), null);

        if (YTSDKManager.getInstance(activity)
                .getScreenView() == Configuration.ORIENTATION_PORTRAIT) {
            setViewHeight(this.activity, true, true);
        } else {
            setViewHeight(this.activity, false, true);
        }
        setTitlebackground(this.activity);
        inItView();

        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Widgets are found by resource name through MResource. All four tappable views send their
     * clicks to onClick.
     */
    public void inItView() {

        titleLeftLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_right"));

        titleText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "title_name"));

        phoneEdit = (EditText) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "bind_phone"));
        codeEdit = (EditText) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "code_edit"));
        passwordEdit = (EditText) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "password"));
        sendCodeButton = (Button) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "send_code"));
        submitButton = (Button) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "update"));


        this.titleLeftLayout.setOnClickListener(this);
        this.titleRightLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    public void inItData() {

        // Any value that CommonUtil.isValid accepts gives the title "Change phone number". A
        // missing or rejected value gives "Bind phone number".
        if (activity.getIntent().hasExtra("from")) {
            fromSource = activity.getIntent().getStringExtra("from");
        }

        if (CommonUtil.isValid(fromSource)) {
            this.titleText.setText("更改手机号码");
        } else {
            this.titleText.setText("绑定手机号码");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.titleLeftLayout.getId()) {
            // The back area removes the activity by its name string and restores the float window,
            // without calling finish.
            ActivityStackManager.getInstance().removeActivity("MeUpdatePhoneActivity");
            FloatWindowManager.getInstance(activity).showFloatWindow(activity);
        } else if (v.getId() == this.titleRightLayout.getId()) {

            this.activity.finish();
        } else if (v.getId() == submitButton.getId()) {

            // The phone is checked before the code, so only one toast appears per tap.
            if (checkPhoneNumber()) { // 手机号合法性验证
                if (checkVerifyCode()) {  //校验验证码
                    LoadingDialog.show(activity, "更改中...");
                    bindPhone(activity, phoneEdit.getText().toString(),
                            codeEdit.getText().toString(),
                            passwordEdit.getText().toString());
                }
            }
        } else if (v.getId() == sendCodeButton.getId()) {
            if (checkPhoneNumber()) { // 手机号合法性验证
                LoadingDialog.show(activity, "发送中...");
                // The SMS type "31" is passed unchanged, and sendCodeButton is passed in for the
                // countdown.
                get_MSG_Code(activity, "31", phoneEdit.getText().toString(), sendCodeButton);
            }
        }
    }

    /**
     * Creates and starts a new 100000 ms countdown that ticks every 1000 ms. The button shows
     * whole seconds left, for example 42999 ms shows "42秒", and it stays unclickable until
     * onFinish labels it "重新获取" (get again).
     */
    private void startCountdown(final Button button) {
        CountDownTimer countDownTimer;
        countDownTimer = new CountDownTimer(100000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    button.setClickable(false);
                    button.setText(millisUntilFinished / 1000 + "秒");
                }

            }

            @Override
            public void onFinish() {
                if (button != null) {
                    button.setClickable(true);
                    button.setText("重新获取");
                }
            }
        };
        countDownTimer.start();

    }

    /**
     * Saves the latest login record again with the new phone as the account and its existing
     * password, so a latest user must exist when this runs.
     */
    private void savePhoneLocally(String phone) {
        UserInfo userInfo = UserLoginManager.getInstance(activity).getLatestUser(activity);
        UserLoginManager.getInstance(activity).saveUser(activity,
                phone, userInfo.password);
    }

    /**
     * Only rejects text that CommonUtil.isValid refuses. The number's format is left to the
     * server.
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        if (!CommonUtil.isValid(phoneEdit.getText().toString())) {
            Toast.makeText(activity, "请填写手机号码", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkVerifyCode() {
        boolean result = false;

        if (!CommonUtil.isValid(codeEdit.getText().toString())) {
            Toast.makeText(activity, "请填写验证码", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    public void bindPhone(final Context context, final String mobile, String code,
                          String password) {
        // Sends only the mobile number and code to UserApi.bindMobile.
        UserApi.bindMobile(context, mobile, code, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                // The loading dialog is dismissed before the null check, so it closes even when
                // the result is null.
                LoadingDialog.dismiss();
                if (result != null) {
                    ErrorDialogUtil.show(activity, "手机绑定成功", result);
                    // The login store and the cached profile are both updated before the activity
                    // finishes.
                    savePhoneLocally(mobile);  //保存手机号
                    updateUserinfo(mobile);
                    // Unlike the real-name flow, success goes to no next screen: the float window
                    // comes back and this activity finishes.
                    FloatWindowManager.getInstance(activity).showFloatWindow(activity);
                    activity.finish();
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(activity, "手机绑定失败", result);
            }
        });
    }

    public void get_MSG_Code(final Context context, String sms_type, String mobile, final Button
            button) {
        // As in the bind call, the dialog closes before the null check, and only a non-null
        // success starts the countdown.
        UserApi.sendSmsCode(context, mobile, sms_type, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                LoadingDialog.dismiss();
                if (result != null) {
                    startCountdown(button);
                    ErrorDialogUtil.show(activity, "发送成功,请耐心等待", result);
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(activity, "发送失败", result);
            }
        });

    }

    /**
     * Reads the cached UserInfoBean under YTAppService.userInfoKey, sets its nickname and mobile
     * to the phone, and saves it again. If nothing is stored, nothing happens.
     */
    public void updateUserinfo(String phone) {
        UserInfoBean userInfoBean = (UserInfoBean) YTSDKManager.preferencesUtil.readObject(
                activity, YTAppService.userInfoKey);
        if (userInfoBean != null) {
            userInfoBean.setNickname(phone);
            userInfoBean.setMobile(phone);
            YTSDKManager.preferencesUtil.saveObject(activity, userInfoBean, YTAppService.userInfoKey);
        }
    }

}
