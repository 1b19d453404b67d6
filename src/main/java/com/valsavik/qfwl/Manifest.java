/*
 * Declares the permission name string used for media storage writes.
 */
package com.valsavik.qfwl;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
    }
}
