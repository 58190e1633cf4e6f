/*
 * Saves and reads text values in one named SharedPreferences file.
 */
package com.lorlalia.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper that writes and reads string values in one private preferences file, chosen by name
 * when the helper is built.
 */
public class SharedPrefHelper {
    private final SharedPreferences preferences;

    public SharedPrefHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background, but a read made right after it already sees
        // the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
