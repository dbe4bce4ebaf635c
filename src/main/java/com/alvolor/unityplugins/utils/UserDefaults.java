package com.alvolor.unityplugins.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: the SharedPreferences opened by init, read by the plugins.
 */
public class UserDefaults {
    private static SharedPreferences mPreferences;

    public static void init(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
