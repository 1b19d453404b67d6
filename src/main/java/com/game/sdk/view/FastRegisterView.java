/*
 * Runs the quick sign-up form. On creation it asks the server for a suggested account name and
 * random password and puts them into the two input fields, which the user may edit before pressing
 * register. A press either opens the image verification screen or goes through fastRegister, which
 * disables the inputs, checks both fields locally and then calls LoginApi.register. Success is
 * reported to the caller's RegisterListener; a failure re-enables the inputs and shows the
 * server's message or an error dialog. The back-to-login row gets its listener from outside
 * through setOnClick.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TouTiaoUtil;
import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.login.LoginApi;
import com.game.sdk.ui.ImageVerificationCodeActivity;
import com.game.sdk.ui.LoginActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FastRegisterView extends BaseView {
    public static final int ONE_REGISTER = 0;
    private Activity activity;

    /**
     * Receives the account name and password once the server accepts the registration.
     */
    private LoginActivity.RegisterListener registerListener;

    private TextView descText;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private LinearLayout backToLoginLayout;

    /**
     * Tracks whether the form can be edited. toggleInputs flips it, so each call that disables the
     * form must be paired with one that enables it again.
     */
    private boolean inputsEnabled = true;

    public FastRegisterView(Activity activity, OnLoginListener onLoginListener,
                            LoginActivity.RegisterListener registerListener) {
        this.registerListener = registerListener;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity,
                "layout", "sdk_fast_register"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, true);
        } else {
            setViewHeight(activity, false, true);
        }

        // The hint and the suggested account both write into views, so initViews has to run first.
        initViews();
        showRegisterHint();
        loadSuggestedAccount();
    }

    private void initViews() {
        descText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "tv_desc"));
        backToLoginLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity,
                "id", "ll_back_user_login"));
        usernameEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity,
                "id", "et_username"));
        passwordEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity,
                "id", "et_password"));
        registerButton = (Button) contentView.findViewById(MResource.getIdByName(activity,
                "id", "btn_fast_register"));
        registerButton.setOnClickListener(this);
    }

    /**
     * 一键注册
     *
     * @param username
     * @param password
     */
    private void doRegister(final String username, final String password) {
        LoadingDialog.show(activity, "");
        LoginApi.register(activity, username, password, 1,
                new InitCallback2() {

                    @Override
                    public void onInitSuccess(ResultCode resultCode) {
                        // Success requires non-empty data in the result; a null or empty payload
                        // is treated as a failure even though the callback reported success.
                        if (resultCode != null
                                && !StringUtils.isEmpty(resultCode.data)) {
                            // The outcome is recorded through TouTiaoUtil on every path, with true
                            // only here.
                            TouTiaoUtil.recordRegister("mobile", true);
                            registerListener.onRegisterSuccess(username, password);
                            Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
                        } else {
                            TouTiaoUtil.recordRegister("mobile", false);
                            ErrorDialogUtil.showError(activity,
                                    "服务器没有数据给我们", null);
                            // Re-enables the form that fastRegister disabled, so the user can
                            // correct the input and try again.
                            toggleInputs();
                        }
                    }

                    @Override
                    public void onInitFail(ResultCode resultCode) {
                        TouTiaoUtil.recordRegister("mobile", false);
                        // Re-enables the form in the same way; the server message is shown only
                        // when a result object came back.
                        toggleInputs();
                        if (resultCode != null) {
                            Toast.makeText(activity, resultCode.msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private boolean checkPassword(String password) {
        // The literal text "null" is rejected just like an empty field. Otherwise the length must
        // be 6 to 16 characters inclusive, so a 5-character password fails and a 16-character one
        // passes.
        if (TextUtils.isEmpty(password) || "null".equals(password)) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(activity, "密码太短，至少6位", Toast.LENGTH_SHORT).show();
        } else if (password.length() > 16) {
            Toast.makeText(activity, "密码太长，最多16位", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void showRegisterHint() {
        // Html.fromHtml renders the last sentence in red, warning that the account name can't be
        // changed after registration.
        descText.setText(Html.fromHtml("已帮您预分配了账号," + "并随机生成了密码,"
                + "您可以重新修改." + "<font color='#FF0000'>注册成功后,账号不可修改.</font>"));
    }

    private boolean checkUsername(String username) {
        // Same length limits as checkPassword: 6 to 16 characters, inclusive.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(activity, "请输入账号", Toast.LENGTH_SHORT).show();
        } else if (username.length() < 6) {
            Toast.makeText(activity, "账号太短，至少6位", Toast.LENGTH_SHORT).show();
        } else if (username.length() > 16) {
            Toast.makeText(activity, "账号太长，最多16位", Toast.LENGTH_SHORT).show();
        } else {
            // Any single character in this CJK ideograph range makes find() succeed, so one
            // Chinese character anywhere rejects the name.
            String check = "[\u4e00-\u9fa5]";
            Pattern chinesePattern = Pattern.compile(check);
            // Because matches() must cover the whole string, the name has to end in a digit with a
            // letter somewhere before it, or in a letter with a digit somewhere before it. So
            // "abc123" and "1abc" pass, while "abcdef" and "abc12_" fail.
            String enAndNum = ".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]";
            Pattern enAndNumPattern = Pattern.compile(enAndNum);
            if (chinesePattern.matcher(username).find()) {
                Toast.makeText(activity, "账号不能包含中文", Toast.LENGTH_SHORT).show();
            } else if (!enAndNumPattern.matcher(username).matches()) {
                Toast.makeText(activity, "账号必须包含英文跟数字", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取推荐的用户名
     */
    private void loadSuggestedAccount() {
        LoadingDialog.show(activity, "");
        LoginApi.getRandomAccount(activity, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // Only code 1 counts as success. Anything else, or a null result, shows a
                // server-error toast and leaves the fields empty.
                if (resultCode == null || resultCode.code != 1) {
                    Toast.makeText(activity, "服务器错误",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Throwing here, and on null values below, sends every bad response to the
                    // same catch, which logs it and shows an unknown-error toast. getString also
                    // throws if "a" or "b" is missing.
                    if (resultCode.data == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(resultCode.data);
                    String username = jsonObject.getString("a");
                    String password = jsonObject.getString("b");

                    if (username == null || password == null) {
                        throw new Exception();
                    }

                    usernameEdit.setText(username);
                    passwordEdit.setText(password);
                } catch (Exception e) {
                    Log.e("catch", "err: ", e);
                    Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                ErrorDialogUtil.showError(activity, "服务器错误", resultCode);
            }
        });
    }

    private void toggleInputs() {
        // Traced through fastRegister: starting enabled, the first call disables the form, and if
        // the username check fails the second call enables it again, leaving the form as it was.
        inputsEnabled = !inputsEnabled;
        backToLoginLayout.setEnabled(inputsEnabled);
        usernameEdit.setEnabled(inputsEnabled);
        passwordEdit.setEnabled(inputsEnabled);
        registerButton.setEnabled(inputsEnabled);
    }

    public void fastRegister() {
        // Disabling the form first keeps the user from editing or pressing register again while
        // the checks and the request run.
        toggleInputs();
        // Both values are trimmed, so leading or trailing spaces neither count toward the length
        // limits nor reach the server.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // Each failed check shows its own toast and re-enables the form before returning.
        if (!checkUsername(username)) {
            toggleInputs();
            return;
        }
        if (!checkPassword(password)) {
            toggleInputs();
            return;
        }

        doRegister(username, password);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // In this class only the register button is wired to this listener; its id is looked up by
        // name again here rather than read from registerButton.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_fast_register")) {

            // When registerFailed is 1, an image verification screen is opened with request code 8001
            // instead of registering directly.
            if (YTAppService.registerFailed == 1) {
                Intent intent = new Intent(activity,
                        ImageVerificationCodeActivity.class);
                intent.putExtra("from", "fastregister");
                activity.startActivityForResult(intent, 8001);
            } else {
                fastRegister();
            }
        }
    }

    /**
     * Clicks on the back-to-login row go to the caller's listener, not to onClick here. The row is
     * looked up in the constructor, so this works any time after construction.
     */
    public void setOnClick(View.OnClickListener listener) {
        backToLoginLayout.setOnClickListener(listener);
    }
}
