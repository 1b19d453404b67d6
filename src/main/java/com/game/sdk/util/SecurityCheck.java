/*
 * Environment checks with mixed polarity. checkHook and checkFiles return true when nothing is
 * found, while querySecurityCheck returns true when something is found, combining a debugger check
 * with RomCheck.isModifiedRom.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Debug;

import java.io.File;

public class SecurityCheck {
    private static final String[] HOOK_FILES = {"/system/framework/XposedBridge.jar",
            "/system/lib/libsubstrate.so", "/system/lib64/libsubstrate.so"};

    /** True when no hook framework is loaded into this process. */
    public static boolean checkHook(Context context) {
        try {
            // Passing false skips class initialisation; the check depends only on whether this
            // app's class loader can find the class.
            Class.forName("de.robv.android.xposed.XposedBridge", false, context.getClassLoader());
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    /** True when no hook framework's files are installed in the system. */
    public static boolean checkFiles(Context context) {
        for (String path : HOOK_FILES) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /** True when the environment is unsafe: a debugger is attached or the device is rooted. */
    public static boolean querySecurityCheck(Context context) {
        return Debug.isDebuggerConnected() || RomCheck.isModifiedRom();
    }
}
