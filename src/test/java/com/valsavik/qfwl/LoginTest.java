/*
 * Covers start-up through init and the login screen into the game page, driven with Robolectric
 * through AppHarness helpers such as launchGame, registerAndLogin and relogin. The tests check the
 * URL loaded into the game WebView against the session data kept in YTAppService.userInfo. They
 * also check how the game page's WebViewClient routes links, and the toasts and form state for a
 * wrong password, an empty password and registering offline. The last test denies the phone-state
 * permission and expects init to carry on.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import com.game.sdk.YTAppService;
import com.game.sdk.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformStandIn;

/** Start -> init -> login screen -> game page. */
public class LoginTest extends AppHarness {

    @Test
    public void loginWithRegisteredAccountLoadsTheGamePageWithItsToken() {
        LoginActivity login = launchGame();
        String[] account = registerAndLogin(login);
        // The URL last loaded into the game's WebView after login.
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // The login URL must carry the member id and token that the login stored in
        // YTAppService.userInfo, plus the game's appid.
        assertTrue(url, url.startsWith("https://h5.games.example/platform/portal/login/89?mem_id="
                + YTAppService.userInfo.mem_id + "&token=" + YTAppService.userInfo.user_token + "&appid=89"));
        // The member id in the session must be the one PlatformStandIn holds for the new account.
        assertTrue(account[0], PlatformStandIn.account(account[0]).id.equals(YTAppService.userInfo.mem_id));
    }

    @Test
    public void onlyTheGameHostStaysInTheBridgedGamePage() {
        registerAndLogin(launchGame());
        // Clears earlier start requests, so the next started activity read below comes from the
        // link tapped here.
        shadowOf(game).clearNextStartedActivities();
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        String inGame = "https://h5.games.example/platform/portal/game/89";
        // A URL on the game host is taken over and loaded in the game's own WebView.
        assertTrue(client.shouldOverrideUrlLoading(game.webView, inGame));
        assertEquals(inGame, shadowOf(game.webView).getLastLoadedUrl());
        String outside = "http://elsewhere.example/page";
        // A link to another host is also taken over, but it is not loaded in the WebView: the
        // loaded URL stays on the game page and the link is started as an activity with the link
        // as its data.
        assertTrue(client.shouldOverrideUrlLoading(game.webView, outside));
        assertEquals(inGame, shadowOf(game.webView).getLastLoadedUrl());
        assertEquals(outside, shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void wrongPasswordToastsThePlatformMessage() {
        LoginActivity login = launchGame();
        String[] account = registerAndLogin(login);
        // Back to the login screen, with an account that exists, so the password is the only thing
        // wrong.
        login = relogin();
        type(login, "et_username", account[0]);
        type(login, "et_password", "wrong-password");
        click(login, "btn_login");
        // The message in the toast comes from the platform's answer.
        waitForToast("密码错误");
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = launchGame();
        type(login, "et_username", "someone1");
        type(login, "et_password", "");
        click(login, "btn_login");
        // Refused locally, before any request is made.
        waitForToast("请输入密码");
    }

    @Test
    public void registeringOfflineGivesTheFormBack() {
        LoginActivity login = launchGame();
        // No active network from here on.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, "tv_fast_register");
        type(login, "et_username", "offline1");
        type(login, "et_password", "secret1");
        click(login, "btn_fast_register");
        waitForToast("请检查网络");
        // After the failure, the button and the fields are enabled again so the user can retry.
        assertTrue(view(login, "btn_fast_register").isEnabled());
        assertTrue(view(login, "et_username").isEnabled());
    }

    @Test
    public void initWithThePhoneStatePermissionDeniedStillOpensTheLogin() {
        // Robolectric's TelephonyManager shadow denies phone-state access.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        launchGame();
        // Init still finishes, and the device id it records is left as the empty string.
        assertEquals("", YTAppService.deviceMsg.imeil);
    }
}
