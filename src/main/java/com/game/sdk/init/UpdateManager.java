/*
 * Holds at most one pending update offer, on a singleton. init stores the activity and clears the
 * offer. checkUpdate keeps a version only if it is newer than the installed one and has a usable
 * url, then shows it. showPending opens AppUpdater's dialog unless one is already up. Declining
 * clears the offer; confirming keeps it.
 */
package com.game.sdk.init;

import android.app.Activity;

import com.game.sdk.ClickCallback;
import com.game.sdk.YTAppService;
import com.game.sdk.bean.Version;
import com.game.sdk.util.AppUpdater;
import com.game.sdk.util.CommonUtil;

/**
 * Offers a newer game version over the game activity that init gives it. The update stays
 * pending, and is offered again on the game's resume, until the user declines it.
 */
public class UpdateManager {

    private static UpdateManager instance;
    private Activity activity;
    private Version pending;
    /**
     * The login status given with the offer, passed to the dialog unchanged.
     */
    private String pendingStatus;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * A new start begins with no offer pending; the heartbeat makes it again.
     */
    public void init(Activity activity) {
        this.activity = activity;
        pending = null;
    }

    public void checkUpdate(Version version, String loginStatus) {
        // The server version must be strictly newer, so an equal version offers nothing.
        if (isNewer(version.getGame_version(), YTAppService.gameVersion)
                && CommonUtil.isValid(version.getUrl())) {
            pending = version;
            pendingStatus = loginStatus;
            showPending();
        }
    }

    public void showPending() {
        // Skipped while a dialog is up, so repeated resumes do not stack dialogs.
        if (pending != null && !AppUpdater.isDialogShowing()) {
            // The third argument is true unless forceupdate is "1", so "" or "0" give an optional
            // offer.
            AppUpdater.showUpdate(activity, pending, !"1".equals(pending.getForceupdate()), pendingStatus,
                    new ClickCallback() {
                        @Override
                        public void confirm() {
                            // Stays pending: if the install does not happen, the resume offers it again.
                        }

                        @Override
                        public void cancel() {
                            pending = null;
                        }
                    });
        }
    }

    /**
     * Compares dotted numbers part by part ("1.0.10" is newer than "1.0.9"); a missing part counts
     * as 0, a part that is no number as 0.
     */
    private static boolean isNewer(String version, String current) {
        if (!CommonUtil.isValid(version)) {
            return false;
        }
        String[] a = version.split("\\.");
        // split takes a regex, so the dot is escaped. For example, "1.0.10" against "1.0.9" gives
        // parts 1=1 and 0=0, then 10>9 returns true.
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // When all parts are equal, e.g. "1.2" and "1.2.0", the version is not newer.
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a number, such as "beta", compares as 0.
            return 0;
        }
    }
}
