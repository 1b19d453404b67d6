/*
 * Each call becomes one space-separated line in TeaAgent.EVENTS, so a null argument shows there as
 * the text null.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

/**
 * Stand-in for the analytics SDK's event calls (not served by a registry): each event is kept, as a
 * line of text, in TeaAgent.EVENTS. Only the members TouTiaoUtil calls.
 */
public class EventUtils {

    public static void setUpdateLevel(int level) {
        TeaAgent.EVENTS.add("level " + level);
    }

    public static void setRegister(String type, boolean success) {
        TeaAgent.EVENTS.add("register " + type + " " + success);
    }

    public static void setLogin(String type, boolean success) {
        TeaAgent.EVENTS.add("login " + type + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int number,
            String channel, String currency, boolean success, int amount) {
        TeaAgent.EVENTS.add("purchase " + contentType + " " + contentName + " " + contentId + " " + number + " "
                + channel + " " + currency + " " + success + " " + amount);
    }
}
