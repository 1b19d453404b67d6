/*
 * Drives MainActivity through its lifecycle, then polls the main looper and the shadow
 * application's queue of started intents until an intent targets LoginActivity, and fails after
 * fifteen seconds of wall-clock time.
 */
package com.valsavik.qfwl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.game.sdk.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformStandIn;

/**
 * Starts the program under Robolectric, its host here: the platform stand-in, then MainActivity;
 * runs the main looper until the SDK's login screen is up and prints each activity the app started.
 * Run: mvn test -Dtest=Start
 */
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + game.getClass().getName());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks that are due on the main looper; within this loop, the app's
            // main-thread work moves forward only through this call.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the oldest started intent not yet taken, so every started activity
            // is printed once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                System.out.println("started " + intent.getComponent().getClassName());
                if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    // Robolectric records started activities but does not launch them, so building
                    // one from the intent runs its lifecycle.
                    Robolectric.buildActivity(LoginActivity.class, intent).setup();
                    System.out.println("the login screen is up");
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the login screen did not come up");
    }
}
