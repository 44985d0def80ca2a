/*
 * Wraps one private preferences file behind a per-process singleton. Typed getters and putters
 * hide the defaults, and writes go through apply().
 */
package com.gardatix.chocolate.nm.nologic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store over one SharedPreferences file. Unset values read as null, false and
 * 0.
 */
public class SharedPreference {

    public static SharedPreference instance;
    public final Context appContext;
    public final SharedPreferences sharedPreferences;

    public SharedPreference(Context context) {
        // Holding the application context keeps the singleton from pinning an activity.
        appContext = context.getApplicationContext();
        sharedPreferences = appContext.getSharedPreferences("nhead_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreference getInstance(Context context) {
        // The instance is rebuilt only when a different application context arrives; the contexts
        // are compared by reference.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharedPreference(context);
        }
        return instance;
    }

    public String getSharedPref(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putSharedPref(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getSharedPrefBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putSharedPrefBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getSharedPrefInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putSharedPrefInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
