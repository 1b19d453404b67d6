/*
 * Drives the SDK's account screens end to end under Robolectric. Each test launches or logs into
 * the game through the AppHarness helpers, then taps and types by view id name and waits on
 * asynchronous replies with waitUntil. It checks both what the screens show and the account record
 * PlatformStandIn keeps for the user. The private steps at the bottom hold the flows several tests
 * share: opening register, logging in again, fetching SMS codes and running refused-input cases.
 * Started intents are read from the application's shadow queue, which opens drains before each tap
 * so the intent it returns belongs to that tap.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.game.sdk.YTAppService;
import com.game.sdk.ui.CardActivity;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.ImageVerificationCodeActivity;
import com.game.sdk.ui.LoginActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.ui.MeRealNameCheckActivity;
import com.game.sdk.ui.MeRealNameIDActivity;
import com.game.sdk.ui.MeRealNamePhoneActivity;
import com.game.sdk.ui.MeRealNameShowActivity;
import com.game.sdk.ui.MeUpdateCheckPhoneActivity;
import com.game.sdk.ui.MeUpdatePasswordActivity;
import com.game.sdk.ui.MeUpdatePhoneActivity;
import com.game.sdk.ui.PubWebActivity;
import com.game.sdk.ui.RechargeActivity;
import com.game.sdk.ui.RechargeRecordActivity;
import com.game.sdk.util.DataFetcher;
import com.game.sdk.util.FileHelper;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.view.LoginView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.PlatformStandIn;

/** The account jobs: register, captcha, forgot password, the account centre and its screens. */
public class AccountTest extends AppHarness {

    /**
     * Two different phones let the change-phone test tell the old number from the new one. ID is
     * 18 characters long, so ID.substring(1) gives 17 and fails the length rule.
     */
    private static final String PHONE = "13800000001", PHONE2 = "13900000002", ID = "11010519491231002X";

    @Test
    public void oneTapRegisterShowsTheAccountSavesItsPictureAndLogsItIn() {
        LoginActivity login = launchGame();
        String[] account = openRegister(login);
        click(login, "btn_fast_register");
        waitForView(login, "btn_save_account");
        // The saved-account panel must show the same account and password that openRegister read
        // from the suggested fields.
        assertEquals("账号:" + account[0], text(login, "tv_username"));
        assertEquals("密码:" + account[1], text(login, "tv_password"));
        click(login, "btn_save_account");
        waitForToast("账号已保存到相册");
        waitForGamePage();
        // Matching mem_id to the platform record's id proves the login used the newly registered
        // account.
        assertEquals(PlatformStandIn.account(account[0]).id, YTAppService.userInfo.mem_id);
        // The saved picture lands in the folder named after the game, so that folder must hold at
        // least one file.
        assertTrue(FileHelper.getExternalFile("示例游戏").list().length > 0);
    }

    @Test
    public void savingTheAccountPictureWhereItsFolderCannotBeMadeSaysItFailed() throws Exception {
        LoginActivity login = launchGame();
        openRegister(login);
        File folder = FileHelper.getExternalFile("示例游戏");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a plain file already holds the folder's name
        click(login, "btn_fast_register");
        waitForView(login, "btn_save_account");
        click(login, "btn_save_account");
        waitForToast("保存失败");
        // Only the failure toast may appear; a success toast as well would mean the picture was
        // reported saved anyway.
        assertFalse(ShadowToast.showedToast("账号已保存到相册"));
    }

    @Test
    public void refusedRegisterAsksForTheImageCodeWhichMustMatchBeforeTheNextTry() {
        LoginActivity login = launchGame();
        String[] account = openRegister(login);
        type(login, "et_username", "ab_12c"); // passes the view's checks, the platform refuses it
        click(login, "btn_fast_register");
        waitForToast("账号须为6-16位英文和数字");
        type(login, "et_username", account[0]);
        click(login, "btn_fast_register");
        // After a refusal the next register tap goes through the image captcha instead of straight
        // to the platform.
        ImageVerificationCodeActivity captcha = next(ImageVerificationCodeActivity.class);
        // With null as the old session, any image that has a session id satisfies the wait.
        waitForImage(captcha, null);
        click(captcha, "btn_confirm");
        // An empty code is refused on the screen itself, so the toast is already there without
        // waiting.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Remembered so that, after a wrong code, the test can wait for a new image served under a
        // new session.
        String image = DataFetcher.registerSessionId;
        type(captcha, "et_code", "abcd");
        click(captcha, "btn_confirm");
        waitForToast("验证失败：图形验证码错误");
        waitForImage(captcha, image);
        // The code is looked up for the current session, which changed after the wrong attempt.
        type(captcha, "et_code", PlatformStandIn.captchaCode(DataFetcher.registerSessionId));
        click(captcha, "btn_confirm");
        waitUntil("the passed check", finishing(captcha));
        // The shadow does not pass activity results back on its own, so the captcha's result code
        // is handed to the login screen by hand.
        shadowOf(login).receiveResult(captcha.getIntent(), shadowOf(captcha).getResultCode(), null);
        waitForView(login, "btn_save_account");
        // The account exists on the platform only after the captcha has passed.
        assertNotNull(PlatformStandIn.account(account[0]));
    }

    @Test
    public void forgotPasswordResetsItBySmsCodeAndReturnsToTheLoginScreen() {
        String[] account = loggedInGame();
        // The phone is put on the platform record directly, so the reset finds the account by that
        // number.
        PlatformStandIn.account(account[0]).mobile = PHONE;
        LoginActivity login = relogin();
        click(login, "tv_forgot_pw");
        type(login, "et_username", PHONE);
        click(login, "btn_send_code");
        waitForToast("发送成功，请耐心等待短信：验证码已发送");
        assertFalse(view(login, "btn_send_code").isClickable()); // the 45 s lock
        type(login, "et_code", PlatformStandIn.smsCode(PHONE));
        type(login, "et_pwd", "newpass12");
        type(login, "et_pwd2", "newpass12");
        click(login, "btn_game_in");
        // A successful reset brings back the login form, found by its login button.
        waitForView(login, "btn_login");
        // The platform now holds the new password.
        assertEquals("newpass12", PlatformStandIn.account(account[0]).password);
    }

    @Test
    public void accountCentreShowsTheProfileAndEachRowOpensItsScreen() {
        String[] account = loggedInGame();
        // Two unread messages and one voucher, so the dot must show and the voucher list must hold
        // exactly one entry.
        PlatformStandIn.setUnreadMessages(account[0], 2);
        PlatformStandIn.addCard(account[0], "1", "5", "0", "五元券");
        final MeActivity me = me();
        // Each poll taps the voucher row through opens, so it also waits for the card list to be
        // loaded into that row's intent.
        waitUntil("the unread dot and the vouchers", new Callable<Boolean>() {
            public Boolean call() {
                return view(me, "message_unreadtidings").getVisibility() == View.VISIBLE
                        && opens(me, "gift_rel").getSerializableExtra("list") != null;
            }
        });
        assertEquals(account[0], text(me, "user_name"));
        assertEquals("余额：0 平台币", text(me, "yuwan"));
        // The version text carries YTAppService.sdkVersion in brackets after the fixed app
        // version.
        assertEquals("v1.0.0(" + YTAppService.sdkVersion + ")", text(me, "version_info"));
        assertEquals("绑定手机", text(me, "bind_phone_text"));
        assertEquals(1, ((List<?>) opens(me, "gift_rel").getSerializableExtra("list")).size());
        // rows and screens pair up by index: vip_rel and is_realname both open the ID screen, and
        // the title's left button leads to FloatActivity.
        String[] rows = {"gift_rel", "me_Recharge", "rechargerecord_rel", "message_rel", "updatepassword_rel", "updatephone_rel",
            "vip_rel", "is_realname", "title_left_linear"};
        Class<?>[] screens = {CardActivity.class, RechargeActivity.class, RechargeRecordActivity.class, PubWebActivity.class,
            MeUpdatePasswordActivity.class, MeUpdatePhoneActivity.class, MeRealNameIDActivity.class,
            MeRealNameIDActivity.class, FloatActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The row id is the assertion message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(rows[i], screens[i].getName(), opens(me, rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void messageRowOpensTheGamesMessageList() {
        loggedInGame();
        click(me(), "message_rel");
        PubWebActivity page = next(PubWebActivity.class);
        assertEquals("我的消息", text(page, "title_name"));
        // The page's WebView is the first child of web_lin, and its last loaded URL is compared
        // whole, query included.
        WebView web = (WebView) ((ViewGroup) view(page, "web_lin")).getChildAt(0);
        assertEquals("https://sdk.platform.example/rewrite/sdkclient/app-message-list.html?gameid=89",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndKeptInTheProfile() throws Exception {
        final PlatformStandIn.Account user = PlatformStandIn.account(loggedInGame()[0]);
        MeActivity me = me();
        for (int way = 0; way < 2; way++) { // 0 camera (10 -> 30), 1 album (50 -> 40)
            opens(me, "user_pic");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
            // For the camera the picture goes to the EXTRA_OUTPUT file; for the album it goes to a
            // cache file that the result intent's data points to.
            Intent pick = started(), result = null;
            if (way == 0) {
                image(pick.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            } else {
                result = new Intent().setData(Uri.fromFile(new File(me.getCacheDir(), "album.png")));
                image(result.getData());
            }
            shadowOf(me).receiveResult(pick, Activity.RESULT_OK, result);
            // Each pick leads to a crop request, whose output file must also hold a picture before
            // the result comes back.
            Intent crop = started();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            image(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
            // count is the number of uploads expected so far: 1 after the camera round and 2 after
            // the album round.
            final int count = way + 1;
            waitUntil("avatar " + count, new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until the platform has counted the upload and the stored profile
                    // carries the platform's new avatar.
                    return user.avatars == count && user.avatar.equals(LoginView.getUserInfoBean().getAvatar());
                }
            });
        }
        waitForToast("头像修改成功");
    }

    @Test
    public void changePasswordUpdatesItOnThePlatform() {
        String[] account = loggedInGame();
        MeUpdatePasswordActivity screen = fromMe("updatepassword_rel", MeUpdatePasswordActivity.class);
        type(screen, "oldpassword", account[1]);
        type(screen, "newpassword", "newpass12");
        type(screen, "confirmpassword", "newpass12");
        click(screen, "update");
        waitForToast("密码修改成功");
        assertEquals("newpass12", PlatformStandIn.account(account[0]).password);
        // The screen closes itself after a successful change.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWeakOrUnconfirmedOne() {
        String[] account = loggedInGame();
        MeUpdatePasswordActivity screen = fromMe("updatepassword_rel", MeUpdatePasswordActivity.class);
        type(screen, "oldpassword", account[1]);
        // Each case types only the fields it lists, and the others keep their earlier text: empty,
        // 5 characters, a last-character mismatch, then the old password again.
        refuses(screen, "update", new String[] {"newpassword", "", "confirmpassword", "", "请填写密码"},
            new String[] {"newpassword", "abc12", "confirmpassword", "abc12", "密码太短,至少6位"},
            new String[] {"newpassword", "abcdef123", "confirmpassword", "abcdef124", "确认密码与新密码不一致"},
            new String[] {"newpassword", account[1], "confirmpassword", account[1], "新密码不能与旧密码一样"});
    }

    @Test
    public void bindAPhoneThenChangeItAfterVerifyingTheOldOne() {
        String[] account = loggedInGame();
        MeUpdatePhoneActivity bind = fromMe("updatephone_rel", MeUpdatePhoneActivity.class);
        assertEquals("绑定手机号码", text(bind, "title_name"));
        // The bind screen takes the phone from its bind_phone field.
        smsCode(bind, PHONE, "bind_phone");
        click(bind, "update");
        waitForProfilePhone(PHONE);
        MeActivity me = me();
        assertEquals("更改手机", text(me, "bind_phone_text"));
        click(me, "updatephone_rel");
        MeUpdateCheckPhoneActivity check = next(MeUpdateCheckPhoneActivity.class);
        // Only the middle four digits of the bound phone are masked.
        assertEquals("138****0001", text(check, "bind_phone"));
        // null because the check screen sends the code to the phone it already shows.
        smsCode(check, PHONE, null);
        click(check, "update");
        MeUpdatePhoneActivity change = next(MeUpdatePhoneActivity.class);
        assertEquals("更改手机号码", text(change, "title_name"));
        smsCode(change, PHONE2, "bind_phone");
        click(change, "update");
        waitForProfilePhone(PHONE2);
        assertEquals(PHONE2, PlatformStandIn.account(account[0]).mobile);
    }

    @Test
    public void bindPhoneNeedsANumberAndACode() {
        loggedInGame();
        MeUpdatePhoneActivity bind = fromMe("updatephone_rel", MeUpdatePhoneActivity.class);
        // With nothing typed, the tap is refused before any code is sent.
        refuses(bind, "send_code", new String[] {"请填写手机号码"});
        refuses(bind, "update", new String[] {"bind_phone", PHONE, "请填写验证码"});
    }

    @Test
    public void realNameIsVerifiedThenShownMasked() {
        String[] account = loggedInGame();
        MeRealNameIDActivity screen = fromMe("vip_rel", MeRealNameIDActivity.class);
        type(screen, "realname_name", "张三");
        type(screen, "realname_ID", ID);
        click(screen, "realname_done");
        waitForToast("实名认证成功");
        assertEquals(ID, PlatformStandIn.account(account[0]).idcard);
        assertEquals(ID, LoginView.getUserInfoBean().getRealID());
        relogin(account); // the ball left with the ID screen; Robolectric destroys no finished screen to bring it back
        MeActivity me = me();
        assertEquals(View.VISIBLE, view(me, "iv_realname").getVisibility());
        click(me, "iv_realname");
        MeRealNameShowActivity show = next(MeRealNameShowActivity.class);
        // The name keeps its first character, and the ID keeps only its first and last characters
        // with sixteen stars between them.
        assertEquals("张*", text(show, "realname_show_name"));
        assertEquals("1****************X", text(show, "realname_show_id"));
    }

    @Test
    public void realNameRefusesAnEmptyNameOrAnIdThatIsNot18Long() {
        loggedInGame();
        refuses(fromMe("vip_rel", MeRealNameIDActivity.class), "realname_done",
            new String[] {"realname_name", "", "realname_ID", ID, "请填写姓名"},
            new String[] {"realname_name", "张三", "realname_ID", "", "请填写身份证号"},
            new String[] {"realname_ID", ID.substring(1), "请输入正确的身份证号"});
    }

    @Test
    public void mandatoryRealNameAfterLoginBindsAPhoneFirstAndCannotBeLeft() {
        String[] account = loggedInGame();
        // Identity switch 2 with no ID and no phone on record sends the next login to the
        // phone-binding step first.
        PlatformStandIn.setIdentitySwitch(account[0], 2);
        relogin(account);
        MeRealNamePhoneActivity phone = next(MeRealNamePhoneActivity.class);
        smsCode(phone, PHONE, "bind_phone");
        click(phone, "update");
        mandatoryIdScreen(account[0]);
    }

    @Test
    public void mandatoryRealNameAfterLoginVerifiesTheBoundPhoneFirst() {
        String[] account = loggedInGame();
        PlatformStandIn.setIdentitySwitch(account[0], 2);
        // With a phone already on record, the same login opens the screen that verifies that phone
        // instead.
        PlatformStandIn.account(account[0]).mobile = PHONE;
        relogin(account);
        MeRealNameCheckActivity check = next(MeRealNameCheckActivity.class);
        smsCode(check, PHONE, null);
        click(check, "update");
        mandatoryIdScreen(account[0]);
    }

    @Test
    public void loginViewStaticsRefreshTheProfileAndOpenTheCmsSession() {
        String[] account = loggedInGame();
        PlatformStandIn.creditCoins(account[0], 30);
        // Shown first so the wait below can confirm that getsdkUserInfo dismisses it.
        LoadingDialog.show(game, "");
        // The mode "update" only refreshes the stored profile and opens no real-name screen.
        LoginView.getsdkUserInfo(game, "update");
        waitUntil("the new balance", new Callable<Boolean>() {
            public Boolean call() {
                return "30".equals(LoginView.getUserInfoBean().getRemain()) && !LoadingDialog.isShowing();
            }
        });
        assertEquals("余额：30 平台币", text(me(), "yuwan"));
        waitUntil("the CMS session", new Callable<Boolean>() {
            public Boolean call() {
                // The flag is set only by cmsinfo's success callback, so this waits for that
                // handshake to have finished.
                return YTAppService.initialized;
            }
        });
    }

    @Test
    public void registerRefusesAnAccountOrPasswordOutsideItsRules() {
        LoginActivity login = launchGame();
        String[] account = openRegister(login);
        // The literal text "null" counts as no password. The account cases cover 5 and 17
        // characters, then all digits and all letters.
        refuses(login, "btn_fast_register", new String[] {"et_password", "null", "请输入密码"},
            new String[] {"et_password", "abc12", "密码太短，至少6位"},
            new String[] {"et_password", "abcdefgh123456789", "密码太长，最多16位"},
            new String[] {"et_username", "", "请输入账号"}, new String[] {"et_username", "ab12c", "账号太短，至少6位"},
            new String[] {"et_username", "abcdefgh123456789", "账号太长，最多16位"},
            new String[] {"et_username", "12345678", "账号必须包含英文跟数字"},
            new String[] {"et_username", "abcdefgh", "账号必须包含英文跟数字"});
        assertTrue(view(login, "et_username").isEnabled());
        assertNull(PlatformStandIn.account(account[0]));
    }

    @Test
    public void resetPasswordNeedsPhoneCodeAndTwoEqualPasswordsOf6To16() {
        LoginActivity login = launchGame();
        click(login, "tv_forgot_pw");
        // With no phone typed, sending the code is refused first.
        refuses(login, "btn_send_code", new String[] {"手机号码不能为空"});
        type(login, "et_username", PHONE);
        // The cases in turn leave the code empty, then mismatch the two passwords by their last
        // character, then use 5 characters.
        refuses(login, "btn_game_in", new String[] {"et_pwd", "abc123", "et_pwd2", "abc123", "验证码不能为空"},
            new String[] {"et_code", "123456", "et_pwd2", "abc124", "两次输入的密码不一致，请重新输入"},
            new String[] {"et_pwd", "abc12", "et_pwd2", "abc12", "密码太短，至少6位"});
    }

    // ------------------------------------------------------------------ steps

    /** The ID step of the gate: mandatory (back is swallowed, no title buttons) until the ID passes. */
    private void mandatoryIdScreen(String username) {
        MeRealNameIDActivity screen = next(MeRealNameIDActivity.class);
        // onKeyDown returning true means the screen consumed back, and the check after it confirms
        // the screen did not start closing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        assertEquals(View.INVISIBLE, view(screen, "title_right").getVisibility());
        type(screen, "realname_name", "张三");
        type(screen, "realname_ID", ID);
        click(screen, "realname_done");
        waitUntil("the verified ID", finishing(screen));
        assertEquals(ID, PlatformStandIn.account(username).idcard);
    }

    private String[] openRegister(final LoginActivity login) {
        click(login, "tv_fast_register");
        waitUntil("a suggested account", new Callable<Boolean>() {
            public Boolean call() {
                // The register screen fills in a suggested account asynchronously, so the fields
                // are read only once the account text appears.
                return text(login, "et_username").length() > 0;
            }
        });
        return new String[] {text(login, "et_username"), text(login, "et_password")};
    }

    /** The login screen again, with the account logged in on it. */
    private LoginActivity relogin(String[] account) {
        LoginActivity login = relogin();
        type(login, "et_username", account[0]);
        type(login, "et_password", account[1]);
        click(login, "btn_login");
        waitUntil("the login", new Callable<Boolean>() {
            public Boolean call() {
                // Done once the login has set YTAppService.userInfo.
                return YTAppService.userInfo != null;
            }
        });
        return login;
    }

    private <T extends Activity> T fromMe(String row, Class<T> screen) {
        click(me(), row);
        return next(screen);
    }

    /** Each case: fields and the texts to type in them, then the message the tap must give before any request. */
    private static void refuses(Activity screen, String button, String[]... cases) {
        for (String[] c : cases) {
            // Pairs are typed until one element is left, which is the expected message. A
            // 5-element case types two fields, and a 1-element case only taps.
            for (int i = 0; i + 1 < c.length; i += 2) {
                type(screen, c[i], c[i + 1]);
            }
            click(screen, button);
            assertEquals(c[c.length - 1], ShadowToast.getTextOfLatestToast());
        }
        // A refusal must come before any request, so the loading dialog must never have been left
        // showing.
        assertFalse(LoadingDialog.isShowing());
    }

    /** Sends an SMS code (to the phone typed into phoneField, or the screen's own phone) and types it in. */
    private static void smsCode(Activity screen, final String phone, String phoneField) {
        if (phoneField != null) {
            type(screen, phoneField, phone);
        }
        click(screen, "send_code");
        waitUntil("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                // The platform issues the code asynchronously, so it is read only after it exists.
                return PlatformStandIn.smsCode(phone) != null;
            }
        });
        type(screen, "code_edit", PlatformStandIn.smsCode(phone));
    }

    private static void waitForProfilePhone(final String phone) {
        waitUntil("the phone in the profile", new Callable<Boolean>() {
            public Boolean call() {
                return phone.equals(LoginView.getUserInfoBean().getMobile());
            }
        });
    }

    private static void waitForView(final Activity activity, final String id) {
        waitUntil("view " + id, new Callable<Boolean>() {
            public Boolean call() {
                // Ids are resolved by name at run time. The view exists only once the screen has
                // switched to the layout that holds it.
                return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())) != null;
            }
        });
    }

    /** Waits for a captcha image other than the one served with this session. */
    private static void waitForImage(final Activity activity, final String old) {
        waitUntil("the image", new Callable<Boolean>() {
            public Boolean call() {
                // A fresh image needs both a drawable and a session id different from the old one.
                return ((ImageView) view(activity, "iv_code")).getDrawable() != null
                        && DataFetcher.registerSessionId != null && !DataFetcher.registerSessionId.equals(old);
            }
        });
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The intent the view starts when tapped (null if none). */
    private static Intent opens(Activity activity, String id) {
        // Each getNextStartedActivity call removes one intent from the queue, so the empty loop
        // empties it.
        while (started() != null) {
            // forget the older starts
        }
        click(activity, id);
        return started();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Writes a small real picture where a camera, album or crop app would leave it. */
    private static void image(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        // A 40 by 30 RGB PNG, written after its parent folders are created, so the screens can
        // decode a real picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
