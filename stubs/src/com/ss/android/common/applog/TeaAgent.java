/*
 * Lifecycle calls record only the Context's class name; init records the builder's app, channel
 * and aid.
 */
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's agent (not served by a registry): it sends nothing and keeps every
 * call it is given, as a line of text, in EVENTS for a test to read. Only the members TouTiaoUtil calls.
 */
public class TeaAgent {

    /** The events in the order given, e.g. "init app=qfwl channel=... aid=89", "register mobile true". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(TeaConfigBuilder config) {
        EVENTS.add("init " + config);
    }

    public static void onResume(Context context) {
        EVENTS.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EVENTS.add("pause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        EVENTS.add("user " + id);
    }
}
