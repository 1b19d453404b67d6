/*
 * Exercises what surrounds the game once a user is logged in: the floating ball and its menu, the
 * SDK's web pages and their back navigation, the notice dialog, the exit dialog with its ad, the
 * update offer driven by the heartbeat together with its download, and the sticky service that
 * init starts. Each test reaches a logged-in game through AppHarness, drives views by resource
 * name and checks the activities started, the dialogs shown and the URLs loaded through the
 * WebView shadows. Robolectric neither destroys finished activities nor fires alarms on its own,
 * so the helpers at the end do both, through the activity's controller and ShadowAlarmManager.
 * After each test the SDK manager is recycled so its ball, alarm and service do not carry into the
 * next.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.AdavertBean;
import com.game.sdk.bean.Version;
import com.game.sdk.init.UpdateManager;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.FullwebViewActivity;
import com.game.sdk.ui.GiftActivity;
import com.game.sdk.ui.LoginActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.ui.PubWebActivity;
import com.game.sdk.util.AppUpdater;
import com.game.sdk.util.MResource;
import com.game.sdk.util.OutAppAdDialog;
import com.game.sdk.util.PortraitAdDialog;
import com.game.sdk.util.PreferencesUtil;
import com.game.sdk.view.NoticeView;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.PlatformStandIn;

/** The ball and its menu, web pages, the notice, the exit dialog, heartbeat and update, the service. */
public class FloatTest extends AppHarness {

    /**
     * The link both ad dialogs are expected to open for the ad that init stores.
     */
    private static final String AD_LINK = "https://sdk.platform.example/rewrite/ad/app_adtest.html";

    @After
    public void releaseSdk() {
        // Runs only when the test launched the game, because getInstance takes the game activity
        // as its context.
        if (game != null) {
            YTSDKManager.getInstance(game).recycle();
        }
    }

    @Test
    public void loginShowsTheBallAndItsTapOpensTheMenu() {
        final String[] account = login();
        assertTrue(ball().isShown());
        // The unread count for this user is set after login; the dot has to appear from the menu's
        // own request, hence the wait below.
        PlatformStandIn.setUnreadMessages(account[0], 3);
        waitUntil("the profile of the login", new Callable<Boolean>() {
            public Boolean call() {
                // The menu is opened only after the profile has been stored in preferences under
                // userInfoKey.
                return PreferencesUtil.getObject(game, YTAppService.userInfoKey) != null;
            }
        });
        final FloatActivity menu = openMenu();
        // ball() returns null here, so the ball view is removed from the game's hierarchy while
        // the menu is up, not merely hidden.
        assertNull("the ball hides while the menu is open", ball());
        assertEquals(account[0], text(menu, "me_username"));
        waitUntil("the unread dot", new Callable<Boolean>() {
            public Boolean call() {
                return view(menu, "message_unreadtidings").getVisibility() == View.VISIBLE;
            }
        });
        click(menu, "gift_rel");
        next(GiftActivity.class);
        // The menu finishes itself once it has started the screen for an entry.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuEntryOpensItsWebPageWhoseBackReturnsToTheMenu() {
        login();
        FloatActivity menu = openMenu();
        click(menu, "strategy_rel");
        PubWebActivity page = next(PubWebActivity.class);
        assertEquals("攻略", text(page, "title_name"));
        // The page adds its WebView in code as the first child of web_lin, so the WebView is
        // reached by position.
        WebView web = (WebView) ((ViewGroup) view(page, "web_lin")).getChildAt(0);
        assertEquals("https://sdk.portal.example/rewrite/sdkclient/app-strategy-list.html?appid=89",
                shadowOf(web).getLastLoadedUrl());
        click(page, "title_left_linear");
        assertTrue(page.isFinishing());
        // Back on the page finishes it and starts the menu again; next fails if no FloatActivity
        // start follows.
        next(FloatActivity.class);
    }

    @Test
    public void menuMessagesOpenTheGamesMessageList() {
        login();
        click(openMenu(), "message_rel");
        PubWebActivity page = next(PubWebActivity.class);
        assertEquals("消息", text(page, "title_name"));
        WebView web = (WebView) ((ViewGroup) view(page, "web_lin")).getChildAt(0);
        assertEquals("https://sdk.portal.example/rewrite/sdkclient/app-message-list.html?gameid=89",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backFromAnAppPageToTheOutsidePageTakesTheAppBridgeAway() {
        login();
        click(openMenu(), "strategy_rel");
        PubWebActivity page = next(PubWebActivity.class);
        WebView web = (WebView) ((ViewGroup) view(page, "web_lin")).getChildAt(0);
        String app = "https://app.gamesdk.example/index.html";
        assertNull(shadowOf(web).getJavascriptInterface("yyjyou"));
        // Robolectric's WebView keeps no history of its own: the two pages are entered as the engine would.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // A return of true means the client handles the app URL itself; handling it also adds the
        // yyjyou bridge checked below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
        shadowOf(web).pushEntryToHistory(app);
        assertNotNull(shadowOf(web).getJavascriptInterface("yyjyou"));
        click(page, "title_left_linear");
        // Exactly one goBack is made, and after it the bridge is gone because the page shown is no
        // longer an app page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(shadowOf(web).getJavascriptInterface("yyjyou"));
    }

    @Test
    public void noticeShowsOverTheGameOpensItsLinksAndClosesThroughThePageBack() throws Exception {
        login();
        final Dialog notice = notice();
        final WebView web = (WebView) notice.findViewById(MResource.getIdByName(game, "id", "wv_notice"));
        waitUntil("the notice page", new Callable<Boolean>() {
            public Boolean call() {
                // The WebView must load exactly the noticeUrl that init recorded.
                return YTAppService.noticeUrl.equals(shadowOf(web).getLastLoadedUrl());
            }
        });
        String link = "https://sdk.platform.example/rewrite/event.html";
        // A link tapped inside the notice is taken over and opened in FullwebViewActivity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        FullwebViewActivity full = next(FullwebViewActivity.class);
        WebView fullWeb = (WebView) ((ViewGroup) view(full, "web_lin")).getChildAt(0);
        assertEquals(link, shadowOf(fullWeb).getLastLoadedUrl());
        click(full, "full_back");
        // The full page is finished and destroyed before the notice's own back is called.
        destroy(full);
        // android.back() from the page arrives on a JavaScript thread.
        Thread js = new Thread(new Runnable() {
            public void run() {
                ((NoticeView.JsInteration) shadowOf(web).getJavascriptInterface("android")).back();
            }
        });
        js.start();
        // join makes the bridge call finish before the wait starts, so the close has to come from
        // work posted back to the main looper.
        js.join();
        waitUntil("the notice to close", new Callable<Boolean>() {
            public Boolean call() {
                return !notice.isShowing();
            }
        });
    }

    @Test
    public void noticeWithdrawnAfterInitClosesItself() {
        LoginActivity login = launchGame();
        // The notice is withdrawn on PlatformStandIn after launch and before login.
        PlatformStandIn.setNotice(null);
        registerAndLogin(login);
        final Dialog notice = notice();
        waitUntil("the unreachable notice to close", new Callable<Boolean>() {
            public Boolean call() {
                return !notice.isShowing();
            }
        });
        WebView web = (WebView) notice.findViewById(MResource.getIdByName(game, "id", "wv_notice"));
        // A null last URL shows the dialog closed without ever loading its page.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksWithTheAdAndConfirmFinishesAndReleasesTheSdk() {
        login();
        waitUntil("the ad of init", new Callable<Boolean>() {
            public Boolean call() {
                // The back key is pressed only after init has stored the ad under ADAVERT.
                return PreferencesUtil.getObject(game, "ADAVERT") != null;
            }
        });
        backKey();
        assertTrue(OutAppAdDialog.isAdDialogShowing());
        // Cancel closes the dialog and leaves the game running.
        click(OutAppAdDialog.adDialog, "cacel");
        assertFalse(OutAppAdDialog.isAdDialogShowing());
        assertFalse(game.isFinishing());

        backKey();
        click(OutAppAdDialog.adDialog, "adavert_img");
        // The exit dialog's ad opens its link in an outside viewer with ACTION_VIEW, while the
        // portrait dialog below opens the same link in PubWebActivity.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AD_LINK, browser.getDataString());

        PortraitAdDialog.showAdDialog(game, true);
        click(PortraitAdDialog.adDialog, "adavert_img");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PubWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AD_LINK, page.getStringExtra("url"));
        assertEquals("活动", page.getStringExtra("title"));

        backKey();
        // Confirm tears down more than the game: the ball, the heartbeat alarm and YTAppService
        // all go, as the following checks show.
        click(OutAppAdDialog.adDialog, "confirm");
        assertTrue(game.isFinishing());
        assertNull("the ball is gone", ball());
        assertTrue("the heartbeat alarm is cancelled", alarms().getScheduledAlarms().isEmpty());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(YTAppService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void portraitAdWithoutALinkClosesOnATapAndOpensNothing() {
        login();
        waitUntil("the ad of init", new Callable<Boolean>() {
            public Boolean call() {
                return PreferencesUtil.getObject(game, "ADAVERT") != null;
            }
        });
        // Replaces the stored ad with one that has an image and a name but no link field.
        PreferencesUtil.saveObject(game, new Gson().fromJson("{\"imgPath\":\"ad/app_ad.png\",\"adname\":\"活动\"}",
                AdavertBean.class), "ADAVERT");
        PortraitAdDialog.showAdDialog(game, true);
        click(PortraitAdDialog.adDialog, "adavert_img");
        assertFalse(PortraitAdDialog.isAdDialogShowing());
        // No activity was started, so the tap only dismissed the dialog.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void heartbeatOffersTheNewerVersionAndConfirmDownloadsAndInstallsIt() {
        // The newest version is 1.0.1 with "0" as its force flag, so the offer keeps its cancel
        // button.
        PlatformStandIn.setNewestVersion("1.0.1", "0");
        Dialog dialog = heartbeatDialog();
        assertEquals("新版本 V1.0.1", text(dialog, "version_nb"));
        assertEquals(View.VISIBLE, view(dialog, "cacel").getVisibility());
        click(dialog, "confirm");
        final Intent[] install = new Intent[1];
        waitUntil("the install", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(game).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is saved as djgame.apk; its full size sets both the bar's maximum and its
        // final progress, so 100% means every byte arrived.
        File apk = new File(install[0].getData().getPath());
        assertEquals("djgame.apk", apk.getName());
        ProgressBar bar = (ProgressBar) view(dialog, "download_progressbar");
        assertTrue(apk.length() > 0);
        assertEquals(apk.length(), bar.getMax());
        assertEquals(apk.length(), bar.getProgress());
        assertEquals("100%", text(dialog, "file_progress"));
    }

    @Test
    public void updateWhoseDownloadFailsInstallsNothing() throws Exception {
        launchGame();
        // checkUpdate is called directly with a Version whose URL fails to download.
        UpdateManager.getInstance().checkUpdate(new Version(new JSONObject().put("game_version", "1.0.1")
                .put("forceupdate", "0").put("url", "https://sdk.platform.example/download/gone")), "heat");
        final Dialog dialog = AppUpdater.updateDialog;
        click(dialog, "confirm");
        waitUntil("the failed download to close the dialog", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // A failed download must close the dialog without starting an install.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void resumeOffersAnUpdateLeftWithBackAgainUntilDeclined() {
        PlatformStandIn.setNewestVersion("1.0.1", "0");
        Dialog dialog = heartbeatDialog();
        // Back dismisses an optional offer without declining it, so the next resume shows it
        // again; cancel declines it, and later resumes stay quiet.
        dialog.onBackPressed();
        assertFalse(AppUpdater.isDialogShowing());
        resumeGame();
        assertTrue(AppUpdater.isDialogShowing());
        click(AppUpdater.updateDialog, "cacel");
        resumeGame();
        assertFalse(AppUpdater.isDialogShowing());
    }

    @Test
    public void updateIsOfferedOnlyForNewerVersionsAndForcedOneHidesCancel() throws Exception {
        launchGame();
        // Each of these must leave the dialog closed, and the string doubles as the assertion
        // message so a failure names its case.
        for (String old : new String[] {"", "1.0.0", "0.9.9", "1.0"}) {
            UpdateManager.getInstance().checkUpdate(version(old, "0"), "heat");
            assertFalse(old, AppUpdater.isDialogShowing());
        }
        // With force "1" the dialog hides cancel and ignores back.
        UpdateManager.getInstance().checkUpdate(version("1.0.10", "1"), "heat");
        Dialog dialog = AppUpdater.updateDialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, view(dialog, "cacel").getVisibility());
        dialog.onBackPressed();
        assertTrue("a forced update cannot be dismissed", dialog.isShowing());
    }

    @Test
    public void ballHidesWhileAnSdkScreenIsOpenAndShowsWhenTheLastCloses() {
        login();
        FloatActivity menu = openMenu();
        click(menu, "me_relative");
        MeActivity me = next(MeActivity.class);
        // The menu is destroyed, yet the open MeActivity keeps the ball away; the ball returns
        // only once the last SDK screen is destroyed.
        destroy(menu);
        assertNull(ball());
        click(me, "message_rel");
        PubWebActivity messages = next(PubWebActivity.class);
        click(messages, "title_left_linear");
        destroy(messages);
        assertNull("MeActivity is still open", ball());
        click(me, "title_right");
        destroy(me);
        assertTrue(ball().isShown());
    }

    @Test
    public void initStartsTheStickyServiceWithItsNotice() {
        launchGame();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(YTAppService.class.getName(), start.getComponent().getClassName());
        YTAppService service = Robolectric.buildService(YTAppService.class, start).create().get();
        // onStartCommand is called twice, once with the start intent and once with null as a
        // system restart would pass, and must return START_STICKY both times.
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // The system restarts a sticky service with no intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Android 12+ refuses a PendingIntent that says neither mutable nor immutable (target 34).
        assertTrue(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).isImmutable());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and lets the finished login screen go, as the system would. */
    private String[] login() {
        LoginActivity login = launchGame();
        String[] account = registerAndLogin(login);
        // The finished login screen is destroyed because the ball stays away while any SDK screen
        // still exists.
        destroy(login);
        return account;
    }

    private View ball() {
        return game.findViewById(R.id.sdk_float_ball);
    }

    /** The controller Robolectric built the activity with: it drives the lifecycle the system would. */
    private static ActivityController<?> lifecycle(Activity activity) {
        // Reads the shadow's private controller field by reflection; it is the controller
        // buildActivity made, so lifecycle calls go through the same instance.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Robolectric does not destroy finished activities by itself. */
    private static void destroy(Activity activity) {
        // Only finished activities are destroyed, so a test cannot tear down a screen the app kept
        // open.
        assertTrue(activity.isFinishing());
        lifecycle(activity).pause().stop().destroy();
    }

    private void resumeGame() {
        // pause followed by resume replays the game coming back to the front, which is where the
        // update offer reappears.
        lifecycle(game).pause().resume();
    }

    private void backKey() {
        // Only the down event is dispatched.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /** The heartbeat alarm fires while the app's process is in front; returns the update dialog. */
    private Dialog heartbeatDialog() {
        launchGame();
        // The process list is set to this pid at IMPORTANCE_FOREGROUND before firing, because the
        // heartbeat's work is checked while the app is in front.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), Process.myPid(), null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(front));
        // The alarm scheduled during launch is fired by hand.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitUntil("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return AppUpdater.isDialogShowing();
            }
        });
        return AppUpdater.updateDialog;
    }

    private Dialog notice() {
        // The notice is found among the shown dialogs by its wv_notice WebView, not by its
        // position in the list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(MResource.getIdByName(game, "id", "wv_notice")) != null) {
                return d;
            }
        }
        throw new AssertionError("no notice over the game");
    }

    private static Version version(String number, String force) throws Exception {
        // Builds the JSON the update check reads: game_version, forceupdate and a download URL
        // named after the version.
        return new Version(new JSONObject().put("game_version", number).put("forceupdate", force)
                .put("url", "https://sdk.platform.example/download/game-" + number + ".apk"));
    }

    private static View view(Dialog dialog, String id) {
        // These overloads mirror AppHarness's but resolve ids against the dialog's context.
        View v = dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
        assertNotNull(id, v);
        return v;
    }

    private static void click(Dialog dialog, String id) {
        // Unlike the activity click, this one does not idle the main looper; a test that needs
        // posted work waits for it itself.
        view(dialog, id).performClick();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
