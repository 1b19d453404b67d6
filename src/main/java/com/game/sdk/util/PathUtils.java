/*
 * Checks that a string names an existing regular file; a directory or an empty string gives false.
 */
package com.game.sdk.util;

import java.io.File;

public class PathUtils {

    /** True for the path of an existing file. */
    public static boolean isValid(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
