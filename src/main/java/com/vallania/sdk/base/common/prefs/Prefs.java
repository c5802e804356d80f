/*
 * Reads and writes the SDK's private preferences file, picking the typed setter from the value's
 * runtime class.
 */
package com.vallania.sdk.base.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallania.sdk.base.common.AppConfig;

/**
 * The SDK's SharedPreferences, in the context that the app gave AppConfig.
 */
public final class Prefs {

    public static final String NAME = "vallania_sdk";

    private static SharedPreferences preferences() {
        // Looks the file up on every call, and fails while AppConfig.init has not yet supplied a
        // context.
        return AppConfig.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Stores an Integer as an int, a Long as a long and anything else as a String. */
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value goes to putString as null, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        editor.apply();
    }

    public static int getInt(String key) {
        // 0 for a key that was never stored.
        return preferences().getInt(key, 0);
    }
}
