/*
 * Manages the single floating ball and the moves between SDK pages. showFloatWindow remembers the
 * last non-SDK activity as the game and adds the inflated ball to its content frame at the left
 * middle. It rebuilds the view when the game activity changes. removeFloatView detaches the ball
 * from whatever parent holds it. A tap on the ball and the back helpers all go through showMenu,
 * which detaches the ball before opening the menu. gameActivity and floatView live on the
 * singleton, so every caller shares one ball.
 */
package com.game.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.game.sdk.ui.BaseActivity;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.ui.PubWebActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.MResource;

/**
 * The floating ball over the game, and the ways back from the SDK pages. The ball (layout
 * sdk_float_ball, id sdk_float_ball) is a view added to the game activity's content frame, so it
 * needs no overlay permission; tapping it hides it and opens the menu (FloatActivity).
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;
    /**
     * The last non-BaseActivity passed to showFloatWindow; an SDK page never becomes the stored
     * game.
     */
    private Activity gameActivity;
    private View floatView;

    /**
     * Synchronized, so concurrent first calls still create one instance; the context is not kept.
     */
    public static synchronized FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Shows the ball over the game. An SDK page passes itself: the ball then goes back over the
     * game it was last shown on.
     */
    public void showFloatWindow(Activity activity) {
        // Only a non-BaseActivity replaces the stored game; e.g. FloatActivity passing itself
        // leaves gameActivity unchanged.
        if (!(activity instanceof BaseActivity)) {
            gameActivity = activity;
        }
        // There is nothing to attach to until a game activity has been seen.
        if (gameActivity == null) {
            return;
        }
        // A view inflated for another activity carries that activity's context, so it is detached
        // and rebuilt for the current game. The click listener reads gameActivity when tapped.
        if (floatView == null || floatView.getContext() != gameActivity) {
            removeFloatView(gameActivity);
            // Inflating with a null parent drops the layout's own params, so the params given to
            // addView apply.
            floatView = LayoutInflater.from(gameActivity).inflate(
                    MResource.getIdByName(gameActivity, "layout", "sdk_float_ball"), null);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(gameActivity);
                }
            });
        }
        // The guard stops a second add, which ViewGroup.addView would reject with an exception
        // while the view still has a parent.
        if (floatView.getParent() == null) {
            ((ViewGroup) gameActivity.findViewById(android.R.id.content)).addView(floatView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
    }

    /**
     * Takes the ball away from the game, whichever activity asks.
     */
    public void removeFloatView(Activity activity) {
        // The parent comes from the view itself, so this works whichever activity is passed, and
        // the view is kept for reuse.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
    }

    public void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, PubWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showWebPage(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    /**
     * Opens the menu; the ball stays hidden while it, or a page opened from it, is open.
     */
    public void showMenu(Activity activity) {
        // Detaching first keeps the ball away while the menu shows; showFloatWindow puts it back.
        removeFloatView(activity);
        activity.startActivity(new Intent(activity, FloatActivity.class));
    }

    /**
     * onBack and backToHome both reopen the menu, while goBack reopens MeActivity.
     */
    public void onBack(Activity activity) {
        showMenu(activity);
    }

    public void backToHome(Activity activity) {
        showMenu(activity);
    }

    public void backToMe(Activity activity) {
        activity.startActivity(new Intent(activity, MeActivity.class));
    }

    public void goBack(Activity activity) {
        backToMe(activity);
    }

    /**
     * Back from "我的消息" to the page that lists it, MeActivity, which is normally still open.
     */
    public void showMessages(Activity activity) {
        // MeActivity is opened only when the tracked stack holds none, matched by the name
        // "MeActivity".
        if (!ActivityStackManager.getInstance().hasActivity("MeActivity")) {
            backToMe(activity);
        }
    }

    /**
     * Closes the menu.
     */
    public void hide(Activity activity) {
        // Null-checked because the menu may never have been opened.
        if (FloatActivity.instance != null) {
            FloatActivity.instance.finish();
        }
    }
}
