/*
 * Keeps one process-wide registry of open activities, keyed by names the caller chooses, so SDK
 * screens can be looked up, counted and finished in bulk. Callers add entries with putActivity and
 * close them through removeActivity, finishOthersExcept or finishAll. Each of these calls finish
 * only on activities that are not already finishing. removeAndRefreshFloatView links the registry
 * size to the floating view: the view stays hidden while any tracked activity remains and comes
 * back once the map is empty.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.game.sdk.YTSDKManager;

import java.util.HashMap;
import java.util.Set;

public class ActivityStackManager {

    public static boolean enabled = true;
    private static ActivityStackManager instance = null;
    /**
     * Keys are the names passed to putActivity. A repeated name replaces the earlier activity, and
     * putActivity returns the one it replaced, or null.
     */
    private HashMap<String, Activity> activityMap = null;

    private ActivityStackManager() {
        activityMap = new HashMap<String, Activity>();
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    private final void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public Activity getActivity(String tag) {
        return activityMap.get(tag);
    }

    public Activity putActivity(String activityName, Activity activity) {
        return activityMap.put(activityName, activity);
    }

    /**
     * Removing an entry also finishes that activity. With two tracked screens, closing one leaves
     * a count of 1, so the float view stays hidden; closing the last one shows it again.
     */
    public void removeAndRefreshFloatView(Activity activity, String activityName) {
        ActivityStackManager.getInstance().removeActivity(activityName);
        if (ActivityStackManager.getInstance().getActivityCount() > 0) {
            YTSDKManager.getInstance(activity).hidFloatView();
        } else {
            YTSDKManager.getInstance(activity).showFloatView();
        }
    }

    public boolean containsActivity(Activity activity) {
        return activityMap.containsValue(activity);
    }

    /**
     * Compares the class name of the top activity in the first running task with the class of the
     * given context, so the result is true only when that exact class is on top.
     */
    public boolean isTopActivity(Context activity) {

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
        String topClassName = componentName.getClassName();
        String className = activity.getClass().getName();
        if (topClassName.equals(className)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isEmpty() {
        return activityMap.isEmpty();
    }

    public boolean hasActivity(String activityName) {
        return activityMap.containsKey(activityName);
    }

    public int getActivityCount() {
        return activityMap.size();
    }

    /**
     * If activityName was never registered, destination is null, and the map ends up holding only
     * that name mapped to null.
     */
    public void finishOthersExcept(String activityName) {
        Set<String> keySet = activityMap.keySet();
        Activity destination = activityMap.get(activityName);
        for (String key : keySet) {
            if (!key.equals(activityName)) {
                finishActivity(activityMap.get(key));
            }
        }
        // The map is rebuilt after the loop instead of having entries removed during iteration,
        // which would throw ConcurrentModificationException on the HashMap key set.
        activityMap.clear();
        activityMap.put(activityName, destination);
    }

    public void finishAll() {
        Set<String> keySet = activityMap.keySet();
        for (String key : keySet) {
            finishActivity(activityMap.get(key));
        }
        activityMap.clear();
    }

    /**
     * A missing key gives null, which finishActivity ignores.
     */
    public void removeActivity(String activityKey) {
        Activity activity = activityMap.remove(activityKey);
        finishActivity(activity);
    }

    public void traverseActivities() {
        if (activityMap != null) {
            for (int i = 0; i < activityMap.size(); i++) {
                Activity activity = activityMap.get(i);
            }
        }
    }
}
