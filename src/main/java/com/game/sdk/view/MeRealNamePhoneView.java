/*
 * Lets the user bind a phone number: they type the number, ask for an SMS code, then submit the
 * number and code. Each tap reaches onClick, which checks the inputs, shows a loading dialog and
 * calls UserApi. The result comes back through an InitCallback2 that closes the dialog. After the
 * code is sent, the send button is locked by a countdown. After a successful bind, the phone is
 * saved to the local login store and the cached user profile, then the flow moves on to
 * MeRealNameIDActivity and this activity finishes.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.game.sdk.ui.MeRealNameIDActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class MeRealNamePhoneView extends BaseView {
    private RelativeLayout titleLeftLayout, titleRightLayout;

    private TextView titleText;

    /**
     * Host activity, used for resource lookup, toasts, dialogs, reading its launch intent,
     * starting the next screen and finishing.
     */
    private Activity activity;

    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button sendCodeButton, submitButton;

    /**
     * Order matters: the layout must be inflated before sizing and widget lookup, and inItView
     * must run before inItData.
     */
    public MeRealNamePhoneView(Activity activity) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentView = layoutInflater.inflate(
                MResource.getIdByName(activity, "layout", "new_realnamephone_portrait"), null);

        // The first flag of setViewHeight is true only when the SDK reports portrait; the second
        // flag is true in both branches.
        if (YTSDKManager.getInstance(activity).getScreenView()
                == Configuration.ORIENTATION_PORTRAIT) {
            setViewHeight(this.activity, true, true);
        } else {
            setViewHeight(this.activity, false, true);
        }
        setTitlebackground(this.activity);
        // inItData writes into titleText and submitButton, which stay null until inItView has
        // found them.
        inItView();

        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Widgets are found by resource name through MResource, not by generated ids. This view
     * listens to four of them, so every tap lands in onClick.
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
        // Sets the title to "Bind phone number" and the submit button to "Next step".
        this.titleText.setText("绑定手机号码");
        submitButton.setText("下一步");
    }

    /**
     * Picks the branch by comparing the tapped view's id with each stored widget's id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == this.titleLeftLayout.getId()) {
            // The back area removes the activity from ActivityStackManager by its name string and
            // shows the float window again. It does not call finish here.
            ActivityStackManager.getInstance().removeActivity("MeRealNamePhoneActivity");
            FloatWindowManager.getInstance(activity).showFloatWindow(activity);
        } else if (v.getId() == this.titleRightLayout.getId()) {

            this.activity.finish();
        } else if (v.getId() == submitButton.getId()) {

            // The phone is checked first, so an empty phone field shows only the phone toast, even
            // when the code field is also empty.
            if (checkPhoneNumber()) { // 手机号合法性验证
                if (checkVerifyCode()) {  //校验验证码
                    // The dialog is shown before the request starts and is dismissed in the
                    // callbacks.
                    LoadingDialog.show(activity, "绑定中...");
                    bindPhone(activity, phoneEdit.getText().toString(),
                            codeEdit.getText().toString(),
                            passwordEdit.getText().toString());
                }
            }
        } else if (v.getId() == sendCodeButton.getId()) {
            if (checkPhoneNumber()) { // 手机号合法性验证
                LoadingDialog.show(activity, "发送中...");
                // Passes the SMS type "31" unchanged. The button is passed so the countdown can
                // lock it once sending succeeds.
                get_MSG_Code(activity, "31", phoneEdit.getText().toString(), sendCodeButton);
            }
        }
    }

    /**
     * Builds a new 100000 ms timer that ticks every 1000 ms. Each tick keeps the button
     * unclickable and shows whole seconds left through integer division, for example 57300 ms
     * shows "57秒". onFinish makes the button clickable again and labels it "重新获取" (get again). The
     * null checks only guard against a null button.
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
     * Reads the most recent login record and saves it again with the phone as the account and the
     * old password, so getLatestUser must return a user here.
     */
    private void savePhoneLocally(String phone) {
        UserInfo userInfo = UserLoginManager.getInstance(activity).getLatestUser(activity);
        UserLoginManager.getInstance(activity).saveUser(activity,
                phone, userInfo.password);
    }

    /**
     * Only tests that CommonUtil.isValid accepts the text. The number format itself is left to the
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

    /**
     * Same rule for the SMS code: only non-validity is rejected here, and the code is checked on
     * the server.
     */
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
        // Sends only the mobile number and code to UserApi.bindMobile. The reply arrives in the
        // callback below.
        UserApi.bindMobile(context, mobile, code, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                // The success steps run only for a non-null result.
                if (result != null) {
                    LoadingDialog.dismiss();
                    ErrorDialogUtil.show(context, "绑定成功…", result);
                    // Both local copies of the phone are written before the screen is left, so
                    // later screens read the new number.
                    savePhoneLocally(mobile);  //保存手机号
                    updateUserinfo(mobile);

                    // The ID step is started with FLAG_ACTIVITY_NEW_TASK. It receives
                    // IdentitySwitch from this activity's own intent, and the value defaults to 1
                    // when that extra is missing.
                    Intent intent = new Intent(activity, MeRealNameIDActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IdentitySwitch", activity.getIntent().getIntExtra("IdentitySwitch", 1));
                    activity.startActivity(intent);
                    // Finishing means Back from the ID screen does not return to this form.
                    activity.finish();
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                // On failure the dialog closes and the form stays filled, so the user can retry.
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(context, "绑定失败", result);
            }
        });
    }

    /**
     * Asks UserApi to send a code of the given type to the given number. Only a successful,
     * non-null reply starts the countdown, so after a failure the button stays clickable.
     */
    public void get_MSG_Code(final Context context, String sms_type, String mobile, final Button
            button) {
        UserApi.sendSmsCode(context, mobile, sms_type, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                if (result != null) {
                    LoadingDialog.dismiss();
                    startCountdown(button);
                    ErrorDialogUtil.show(context, "发送成功，请耐心等待!", result);
                }
            }

            @Override
            public void onInitFail(ResultCode result) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(context, "发送失败", result);
            }
        });

    }

    /**
     * Loads the cached UserInfoBean stored under YTAppService.userInfoKey, sets both its nickname
     * and mobile to the phone, and saves it under the same key. If nothing is stored, nothing
     * happens.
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
