/*
 * Reads and writes one private preferences file. Instances wrap it for plain strings, while the
 * static methods store any Serializable object by serializing it with Java object streams and
 * keeping the bytes as Base64 text under the key. get, readObject and save are aliases of
 * getObject and saveObject.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SDK's shared preferences: strings, and Serializable objects stored as Base64 text.
 */
public class PreferencesUtil {
    private static final String PREFS_NAME = "game_sdk_prefs";
    private SharedPreferences prefs;

    public PreferencesUtil(Context context) {
        // The instance keeps the preferences handle, so the string calls need no context.
        prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, so the call returns before the value is
        // persisted, though reads in this process see the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    /** The object saved under key, or null when there is none or it cannot be read. */
    public static Object getObject(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Undoes saveObject: Base64 text back to bytes, then bytes back to an object. Text
            // that is not valid Base64 or not a serialized object lands in the catch and gives
            // null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
            return null;
        }
    }

    /** Saves a Serializable object (or null) under key. */
    public static void saveObject(Context context, Object object, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // Reached only when serialization succeeded. A non-Serializable object throws in
            // writeObject and is logged, nothing is stored, and any old value under the key stays.
            prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            Log.e("catch", "err: ", e);
        }
    }

    public static Object get(Context context, String key) { return getObject(context, key); }

    public static Object readObject(Context context, String key) { return getObject(context, key); }

    public static void save(Context context, Object object, String key) { saveObject(context, object, key); }
}
