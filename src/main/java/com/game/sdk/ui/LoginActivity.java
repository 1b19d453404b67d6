/*
 * Drives the login screens by swapping pages inside one activity with pushView2Stack. The
 * LoginView is built once in onCreate and pushed again to return from every other page, so its
 * state survives those visits. Fast register reports success through RegisterListener, which shows
 * RegisterSuccessView. From there the account is either saved as a picture and then logged in, or
 * logged in directly through showLoginAndLogin.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.game.sdk.domain.AllCallback;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;
import com.game.sdk.view.FastRegisterView;
import com.game.sdk.view.ForGotPwView;
import com.game.sdk.view.LoginView;
import com.game.sdk.view.RegisterSuccessView;

/**
 * Hosts the login flow: LoginView, one-tap register, forgot password and the register-success
 * screen, which leads back to logging the new account in.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set by YTSDKManager.showLogin; a listener cannot travel in an Intent.
     */
    public static OnLoginListener loginListener;

    /**
     * Passed to FastRegisterView; its one implementation here, registerListener, turns the new
     * credentials into the register-success page.
     */
    public interface RegisterListener {
        void onRegisterSuccess(String username, String password);
    }

    private LoginView loginView;
    /**
     * Set only when the fast-register page is opened; onActivityResult calls it for request 8001.
     */
    private FastRegisterView fastRegisterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginListener is read here, so it must be set before the activity starts.
        loginView = new LoginView(this, loginListener);
        loginView.setOnClick(linkListener);
        pushView2Stack(loginView.getContentView());
        ActivityStackManager.getInstance().putActivity("LoginActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity("LoginActivity");
    }

    private View.OnClickListener linkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tv_fast_register is checked; any other view that reaches this listener opens
            // forgot password.
            if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_fast_register")) {
                // A new FastRegisterView replaces the field on every visit, so onActivityResult
                // reaches the latest one.
                fastRegisterView = new FastRegisterView(LoginActivity.this, loginListener,
                        registerListener);
                fastRegisterView.setOnClick(backListener);
                pushView2Stack(fastRegisterView.getContentView());
            } else {
                ForGotPwView forGotPwView = new ForGotPwView(LoginActivity.this);
                // The callback returns to the login page whatever result it gets.
                forGotPwView.setOnClick(backListener, new AllCallback() {
                    @Override
                    public void onAllResult(Object result) {
                        pushView2Stack(loginView.getContentView());
                    }
                });
                pushView2Stack(forGotPwView.getContentView());
            }
        }
    };

    /**
     * Shared back action of the register and forgot-password pages: shows the kept LoginView
     * again.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pushView2Stack(loginView.getContentView());
        }
    };

    private RegisterListener registerListener = new RegisterListener() {
        @Override
        public void onRegisterSuccess(final String username, final String password) {
            RegisterSuccessView registerSuccessView = new RegisterSuccessView(LoginActivity.this,
                    username, password, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // btn_save_account saves the picture first; any other button logs in straight
                    // away without saving.
                    if (v.getId() == MResource.getIdByName(LoginActivity.this, "id",
                            "btn_save_account")) {
                        saveAndLogin(username, password);
                    } else {
                        showLoginAndLogin(username, password);
                    }
                }
            });
            pushView2Stack(registerSuccessView.getContentView());
        }
    };

    /**
     * Saves the account picture; the listener is called off the UI thread.
     */
    private void saveAndLogin(final String username, final String password) {
        // Both outcomes dismiss LoadingDialog. On failure the user stays on the register-success
        // page and is not logged in.
        RegisterSuccessView.saveToAlbum(username, password, this,
                new RegisterSuccessView.OnSavePictureListener() {
                    @Override
                    public void onSuccess(String path) {
                        // Toasts and page changes need the UI thread, hence runOnUiThread in both
                        // outcomes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "账号已保存到相册",
                                        Toast.LENGTH_SHORT).show();
                                showLoginAndLogin(username, password);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "保存失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void showLoginAndLogin(String username, String password) {
        // The login page is shown first, so the login runs on the visible page.
        pushView2Stack(loginView.getContentView());
        loginView.login(username, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful 8001 result triggers fastRegister, and fastRegisterView is set only
        // after the fast-register page has been opened.
        if (requestCode == 8001 && resultCode == RESULT_OK) {
            fastRegisterView.fastRegister();
        }
    }
}
