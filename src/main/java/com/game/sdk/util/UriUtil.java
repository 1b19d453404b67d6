/*
 * Turns a picked image Uri into something usable. It gives either a decoded Bitmap read through
 * the content resolver, or a file path taken from the Uri itself, from the media store DATA
 * column, or from a copy written into the app's cache folder.
 */
package com.game.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtil {

    /** The picture at uri, or null when it cannot be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
            return null;
        }
    }

    /**
     * A readable file path of the picked picture: its media path, or (when that is missing or not
     * readable, as from Android 10 on) a copy in the cache folder.
     */
    public static String getImagePath(Context context, Uri uri) {
        // A file Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is DATA, the only column requested. A null value there falls
                    // through to the copy.
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        }
        // A failed query leaves path null, so a missing path and an unreadable path both lead to
        // the copy.
        if (path == null || !new File(path).canRead()) {
            // The copy always has the same name, so each pick overwrites the last one. If copying
            // fails, path keeps whatever the query gave, possibly null.
            File copy = new File(context.getCacheDir(), "picked_image.jpg");
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                path = copy.getPath();
            } catch (Exception e) {
                Log.e("catch", "err: ", e);
            }
        }
        return path;
    }
}
