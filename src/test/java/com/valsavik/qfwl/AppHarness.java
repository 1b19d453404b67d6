/*
 * Drives the app end to end under Robolectric: launchGame builds MainActivity and the
 * LoginActivity it starts, next turns each started intent into a built activity, and the login
 * helpers chain these into a registered, logged-in session whose game page has loaded. waitUntil
 * is the one polling loop every wait shares, and it idles the main looper so posted work and
 * callbacks from background requests get to run. The SDK's statics and the default locale are
 * reset around every test, so a subclass starts with no logged-in user. Helpers that take view ids
 * resolve them by name through MResource and fail the test when a view is missing.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.LoginActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.DataFetcher;
import com.game.sdk.util.MResource;
import com.game.sdk.view.LoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.PlatformStandIn;

/**
 * Runs the app as it joins itself under Robolectric, its host here, against the platform stand-in:
 * MainActivity is launched, and each activity the app starts is built from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Set by launchGame; helpers that touch the game page or the floating ball throw
     * NullPointerException if it has not been set.
     */
    protected MainActivity game;

    private Locale locale;

    @Before
    public void startPlatform() throws Exception {
        // Saved before anything else runs, so restoreLocale can put back whatever locale a test
        // sets.
        locale = Locale.getDefault();
        PlatformStandIn.start();
        // reset follows start, so each test sees PlatformStandIn in its reset state whatever the
        // previous test left behind.
        PlatformStandIn.reset();
        // The SDK keeps its state in statics, which outlive one test in this JVM.
        ActivityStackManager.getInstance().finishAll();
        // Set after finishAll, so tracking is switched on for the new test whatever the previous
        // one left.
        ActivityStackManager.enabled = true;
        YTAppService.userInfo = null;
        YTAppService.initialized = false;
        YTAppService.registerFailed = 0;
        YTAppService.skipUpdateCheck = false;
        DataFetcher.sessionId = null;
        FloatActivity.instance = null;
    }

    /** A test may set another default locale; the next one starts with the usual. */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Launches the game; init runs and the login screen is opened. */
    protected LoginActivity launchGame() {
        // setup drives create, start and resume, so MainActivity's init runs here, and next picks
        // up the login start that init triggers.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        return next(LoginActivity.class);
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        // A 15000 ms wall-clock deadline; each round idles the main looper, checks the condition,
        // then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The check comes after idling, so a result posted to the main thread in the same
                // round already counts.
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) { // not there yet, e.g. a profile still being fetched
                // The latest exception is kept so that a timeout reports it as the cause instead
                // of only the message.
                last = e;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(what, e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /** Waits for the app to start an activity of this class, then builds it from that intent. */
    protected static <T extends Activity> T next(final Class<T> type) {
        // A one-element array lets the anonymous Callable hand the matched intent back out.
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains the queue of started activities. Intents for other classes that are taken
                // off before the match are dropped, so a later next for those classes will not see
                // them.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null
                            && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        // Extras travel as a parcel between activities, as on a device: the new activity gets copies.
        Parcel parcel = Parcel.obtain();
        found[0].writeToParcel(parcel, 0);
        // The read position is rewound to 0, or createFromParcel would start past the data just
        // written.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The built activity gets the copied intent, so extras it changes do not reach the
        // sender's intent object.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void installWeChat() {
        // Registers the package the app looks for, so a check for that app finds it installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** Builds the activity the caller started for a result and, once it finishes, hands its result back, as the host does. */
    protected static void resultFrom(Class<? extends Activity> type, Activity caller) {
        Activity done = next(type);
        // setup alone must have led the activity to finish; one that is still running has no
        // result to hand back.
        if (!done.isFinishing()) {
            fail(type.getSimpleName() + " did not finish");
        }
        // The result is delivered along with the original request intent, so the caller's
        // onActivityResult sees the request code it used; idling then runs whatever the caller
        // posts in response.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's newest order on the platform stand-in. */
    protected static PlatformStandIn.Order lastOrder(String user) {
        List<PlatformStandIn.Order> orders = PlatformStandIn.orders(user);
        // The last element is taken as the newest order; with no orders, get(-1) throws
        // IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    /** Registers an account through the app's one-tap register screen and logs it in. */
    protected String[] registerAndLogin(final LoginActivity login) {
        // Tapping fast register fills in a suggested account from a background request, so the
        // fields are read only once the user name is non-empty.
        click(login, "tv_fast_register");
        waitUntil("a suggested account", new Callable<Boolean>() {
            public Boolean call() {
                return text(login, "et_username").length() > 0;
            }
        });
        String[] account = {text(login, "et_username"), text(login, "et_password")};
        click(login, "btn_fast_register");
        waitUntil("the register success screen", new Callable<Boolean>() {
            public Boolean call() {
                // The presence of btn_save_account is taken as the sign that registration
                // succeeded.
                return login.findViewById(MResource.getIdByName(login, "id", "btn_save_account")) != null;
            }
        });
        // Backing out of the success screen is followed by waiting for the game page, and that
        // page is what marks the login as complete.
        click(login, "iv_back");
        waitForGamePage();
        return account;
    }

    /** Launches the game and logs a freshly registered account in; returns {account, password}. */
    protected String[] loggedInGame() {
        return registerAndLogin(launchGame());
    }

    /** Taps the floating ball over the game and returns the menu it opens. */
    protected FloatActivity openMenu() {
        game.findViewById(R.id.sdk_float_ball).performClick();
        return next(FloatActivity.class);
    }

    /** The login screen again: the start image reopens it once logged out. */
    protected LoginActivity relogin() {
        // With userInfo cleared, the app treats the user as logged out, so the start image leads
        // to the login screen.
        YTAppService.userInfo = null;
        game.findViewById(R.id.startImg).performClick();
        return next(LoginActivity.class);
    }

    /** The floating menu's "me" entry, once the profile of the login is in. */
    protected MeActivity me() {
        waitUntil("the profile", new Callable<Boolean>() {
            public Boolean call() {
                // The menu is opened only once LoginView holds the user info bean.
                return LoginView.getUserInfoBean() != null;
            }
        });
        click(openMenu(), "me_relative");
        return next(MeActivity.class);
    }

    /** Jumps to the list's end, then drags it slowly and lets go, as a user would at the end. */
    protected static void scrollToEnd(ListView list) {
        // setSelection jumps to the last row; idling lays the list out there before any touch
        // arrives.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Touches start in the middle of the list and move up 10 px every 100 ms, 100 px over 1000
        // ms, then lift at 2000 ms on the last point, so the list sees a slow upward drag with a
        // pause before release.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until MainActivity loads the game page, which happens on loginSuccess. */
    protected void waitForGamePage() {
        waitUntil("the game page", new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(game.webView).getLastLoadedUrl();
                // A URL containing mem_id= is taken as the page loaded for a logged-in user.
                return url != null && url.contains("mem_id=");
            }
        });
    }

    protected static View view(Activity activity, String id) {
        // Ids are resolved by name at run time through MResource, and a missing view fails the
        // test instead of returning null.
        View view = activity.findViewById(MResource.getIdByName(activity, "id", id));
        if (view == null) {
            fail("no view " + id);
        }
        return view;
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idles after the click so that handlers it posts have run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // ShadowToast.showedToast matches any toast shown so far with this text, not only
                // the latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }
}
