/*
 * Shows the login form and runs the login request: the constructor inflates the layout, binds the
 * views and prefills the form from UserLoginManager's latest user, and onClick checks the two
 * fields before calling login. A successful login parses mem_id and user_token from the reply,
 * puts the user in YTAppService.userInfo, saves the account, starts the profile refresh, reports
 * to the OnLoginListener and closes the activity. The static methods share the stored profile
 * under YTAppService.userInfoKey. getsdkUserInfo writes it, and getUserInfoBean and
 * saveUserInfoBean read and write it through appContext, so a LoginView must have been constructed
 * before they run.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TouTiaoUtil;
import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.UserInfoBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.db.impl.UserLoginManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.init.DataCallback;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.login.LoginApi;
import com.game.sdk.ui.MeRealNameCheckActivity;
import com.game.sdk.ui.MeRealNamePhoneActivity;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;
import com.game.sdk.util.PreferencesUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Login screen: account and password (prefilled with the latest saved account, or picked from the
 * saved ones), the login button and the links to one-tap register and forgot password.
 */
public class LoginView extends BaseView {
    /**
     * Application context for the profile statics, which take no Context.
     */
    private static Context appContext;

    private Activity activity;
    /**
     * Gets exactly one call per finished request: loginSuccess with the token, or loginError with
     * a message.
     */
    private OnLoginListener onLoginListener;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button accountsButton;
    private TextView fastRegisterText;
    private TextView forgotPwText;

    public LoginView(Activity activity, OnLoginListener onLoginListener) {
        this.activity = activity;
        this.onLoginListener = onLoginListener;
        // Written on every construction, so the profile statics always use the application context
        // of the latest LoginView.
        appContext = activity.getApplicationContext();
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity,
                "layout", "sdk_login"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, true);
        } else {
            setViewHeight(activity, false, true);
        }
        // Must run after contentView is inflated, because it looks every view up in it, and before
        // the prefill below, which needs the two EditText fields.
        initViews();
        UserInfo latest = UserLoginManager.getInstance(activity).getLatestUser(activity);
        usernameEdit.setText(latest.username);
        passwordEdit.setText(latest.password);
    }

    private void initViews() {
        usernameEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity,
                "id", "et_username"));
        passwordEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity,
                "id", "et_password"));
        loginButton = (Button) contentView.findViewById(MResource.getIdByName(activity,
                "id", "btn_login"));
        accountsButton = (Button) contentView.findViewById(MResource.getIdByName(activity,
                "id", "btn_accounts"));
        fastRegisterText = (TextView) contentView.findViewById(MResource.getIdByName(activity,
                "id", "tv_fast_register"));
        forgotPwText = (TextView) contentView.findViewById(MResource.getIdByName(activity,
                "id", "tv_forgot_pw"));
        // Only login and the accounts picker come back to onClick; the two links get their
        // listener from setOnClick.
        loginButton.setOnClickListener(this);
        accountsButton.setOnClickListener(this);
    }

    /**
     * The one-tap register and forgot password links go to the caller.
     */
    public void setOnClick(View.OnClickListener listener) {
        fastRegisterText.setOnClickListener(listener);
        forgotPwText.setOnClickListener(listener);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton.getId()) {
            // Both fields are trimmed, so input made only of spaces counts as empty.
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // The account is checked first, so when both fields are empty only the account prompt
            // is shown.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(activity, "请输入账号", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                login(username, password);
            }
        } else if (v.getId() == accountsButton.getId()) {
            showSavedAccounts();
        }
    }

    private void showSavedAccounts() {
        final List<UserInfo> users = UserLoginManager.getInstance(activity).getUsers(activity);
        // names and users share one index, so the `which` position the dialog reports picks the
        // matching saved user. With no saved users the dialog shows only its title.
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).username;
        }
        new AlertDialog.Builder(activity).setTitle("选择账号")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usernameEdit.setText(users.get(which).username);
                        passwordEdit.setText(users.get(which).password);
                    }
                }).show();
    }

    /**
     * Logs in with the given account (also used right after a registration). LoginApi dismisses
     * the loading dialog.
     */
    public void login(final String username, final String password) {
        // Writes the account into the form, so a call made right after a registration shows the
        // account that was used.
        usernameEdit.setText(username);
        passwordEdit.setText(password);
        LoadingDialog.show(activity, "正在登录...");
        LoginApi.login(activity, username, password, new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                UserInfo userInfo = new UserInfo();
                // If mem_id or user_token is missing, or the reply is not JSON, this reports an
                // error and returns early: no user is stored, no account is saved and the activity
                // stays open.
                try {
                    JSONObject data = new JSONObject(resultCode.data);
                    userInfo.mem_id = data.getString("mem_id");
                    userInfo.user_token = data.getString("user_token");
                } catch (JSONException e) {
                    Log.e("catch", "err: ", e);
                    loginError("登录失败");
                    return;
                }
                userInfo.username = username;
                userInfo.password = password;
                YTAppService.userInfo = userInfo;
                // Removing the username before saving it again leaves the saved list holding this
                // login's password for the account.
                UserLoginManager.getInstance(activity).removeUser(activity, username);
                UserLoginManager.getInstance(activity).saveUser(activity, username, password);
                TouTiaoUtil.recordLogin("mobile", true);
                TouTiaoUtil.setUserUniqueId(userInfo.mem_id);
                // The real-name gate follows the profile's answer, over the game.
                getsdkUserInfo(YTSDKManager.gameActivity, "login");
                YTSDKManager.getInstance(activity).showFloatView();
                YTSDKManager.getInstance(activity).showNotice();
                LogincallBack callBack = new LogincallBack();
                callBack.mem_id = userInfo.mem_id;
                callBack.user_token = userInfo.user_token;
                // The listener hears of the success before the activity is finished, and always
                // after the user and account are stored.
                onLoginListener.loginSuccess(callBack);
                activity.finish();
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                TouTiaoUtil.recordLogin("mobile", false);
                // A null result still produces a message, so loginError always receives text.
                loginError(resultCode == null ? "登录失败" : resultCode.msg);
            }
        });
    }

    private void loginError(String msg) {
        LoginErrorMsg errorMsg = new LoginErrorMsg();
        errorMsg.msg = msg;
        onLoginListener.loginError(errorMsg);
    }

    /**
     * CMS handshake; its session serves the /rewrite/ requests.
     */
    public static void cmsinfo(Activity activity) {
        CmsApi.fetchCommonInfo(activity, new DataCallback() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // This is the only place in this class that sets the flag. A failure leaves it as
                // it was.
                YTAppService.initialized = true;
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
            }
        });
    }

    /**
     * Refreshes the stored profile. Mode "login" then applies the real-name gate: when
     * identity_switch asks for it and there is no ID card yet, the phone step (verify the bound
     * phone, or bind one) leads to MeRealNameIDActivity.
     */
    public static void getsdkUserInfo(final Activity activity, final String mode) {
        UserApi.fetchUserInfo(activity, new InitCallback2() {
            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // Both outcomes dismiss the loading dialog, so a caller that shows one before
                // calling this never has to close it.
                LoadingDialog.dismiss();
                UserInfoBean bean = new Gson().fromJson(resultCode.data, UserInfoBean.class);
                // The profile is stored before the gate is checked, so the real-name screens it
                // may open can already read it through getUserInfoBean.
                PreferencesUtil.saveObject(activity, bean, YTAppService.userInfoKey);
                // The gate needs all three conditions. For example, with mode "login",
                // identity_switch 2, no realID and no mobile, the phone-binding screen opens; with
                // a mobile on file, the check screen opens with that number. With identity_switch
                // 0, or any other mode, the profile is only refreshed.
                if ("login".equals(mode) && bean.getIdentity_switch() != 0
                        && TextUtils.isEmpty(bean.getRealID())) {
                    Intent intent;
                    if (TextUtils.isEmpty(bean.getMobile())) {
                        intent = new Intent(activity, MeRealNamePhoneActivity.class);
                    } else {
                        intent = new Intent(activity, MeRealNameCheckActivity.class);
                        intent.putExtra("phone", bean.getMobile());
                    }
                    // The switch value is passed on, so the later real-name screens see the same
                    // setting the profile reported.
                    intent.putExtra("IdentitySwitch", bean.getIdentity_switch());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                LoadingDialog.dismiss();
            }
        });
    }

    public static UserInfoBean getUserInfoBean() {
        // Returns whatever was last saved under the key, whether by getsdkUserInfo or by
        // saveUserInfoBean.
        return (UserInfoBean) PreferencesUtil.getObject(appContext, YTAppService.userInfoKey);
    }

    public static void saveUserInfoBean(UserInfoBean userInfoBean) {
        PreferencesUtil.saveObject(appContext, userInfoBean, YTAppService.userInfoKey);
    }
}
