/*
 * Resolves per-app cache and files locations, preferring external storage when it is mounted or
 * not removable, and keeps small values in text files there. readUsername and writeUsername share
 * a username file located through getFilesFile, so both must resolve the same directory for a
 * write to be read back. writeDevice stores a device id at the external storage root. All reads
 * and writes use the platform default charset and log failures instead of throwing.
 */
package com.game.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class FileHelper {

    /**
     * Returns null for a null context. Falls back to the internal cache when external storage is
     * unavailable or its cache dir is null; the file itself is not created.
     */
    public static File getCacheFile(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + fileName);
    }

    public static File getExternalFile(String fileName) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // Falls back to the download cache directory when external storage is unavailable.
            file = new File(Environment.getExternalStorageDirectory(), fileName);
        } else {
            file = new File(Environment.getDownloadCacheDirectory(), fileName);
        }
        return file;
    }

    public static String readUsername(Context context) {
        String username = "";
        FileInputStream input = null;
        try {
            // A missing file is created empty, so a first read returns an empty string; any
            // failure also returns an empty string.
            File file = getFilesFile(context,"username.txt");
            if (!file.exists()){
                file.createNewFile();
            }
            input = new FileInputStream(file);
            // Sizes the buffer from available() and makes a single read call into it.
            byte[] bytes = new byte[input.available()];
            input.read(bytes);
            username = new String(bytes);

        } catch (FileNotFoundException e) {
            Log.e("catch", "err: ", e);
        } catch (IOException e) {
            Log.e("catch", "err: ", e);
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("catch", "err: ", e);
                }
            }
        }
        return username;
    }

    public static File getFilesFile(Context context, String fileName) {
        String filesPath = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context != null) {
                // Whether the external cache dir exists decides whether the external files dir is
                // used; with a null context in this branch, the path is just the separator
                // followed by fileName.
                if (context.getExternalCacheDir() != null) {
                    filesPath = context.getExternalFilesDir("").getPath();
                } else {
                    filesPath = context.getFilesDir().getPath();
                }
            }
        } else {
            filesPath = context.getFilesDir().getPath();
        }
        return new File(filesPath + File.separator + fileName);
    }

    public static void writeUsername(Context context, String username) {
        FileOutputStream output = null;
        try {
            File file = getFilesFile(context, "username.txt");
            if (!file.exists()) {
                // Parent directories are created first because createNewFile fails when they are
                // missing.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            // Opens without append, so the new username replaces the whole file.
            output = new FileOutputStream(file);
            output.write(username.getBytes());
            output.close();
            // Cleared after a successful close so the finally block does not close the stream
            // again.
            output = null;
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e("catch", "err: ", e);
                }
            }
        }
    }

    public static void writeDevice(Context context, String deviceID) {
        FileOutputStream output = null;
        try {
            // The device id goes to the external storage root rather than to the app's own files
            // directory.
            File file = getExternalFile("device.txt");
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            output.write(deviceID.getBytes());
            output.close();
            output = null;
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e("catch", "err: ", e);
                }
            }
        }
    }

}
