/*
 * Two root-style checks on the device: the build tags, and whether an su binary exists in any of
 * four fixed system folders.
 */
package com.game.sdk.util;

import android.os.Build;

import java.io.File;

public class RomCheck {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su"};

    /** A build signed with test keys (not a vendor release). */
    public static boolean isCustomRom() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** An su binary has been added to the system (rooted). */
    public static boolean isModifiedRom() {
        // The first path that exists is enough for a true result.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
