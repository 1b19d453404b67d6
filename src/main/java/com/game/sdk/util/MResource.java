/*
 * Resolves an Android resource id at run time from its type and name, and returns 0 when no such
 * resource exists.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * Looks SDK resources up by name in the app's package.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
