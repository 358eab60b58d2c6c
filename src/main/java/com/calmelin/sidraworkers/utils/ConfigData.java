/*
 * Reads and writes strings by key in the private preferences file "config"; user_id lives there.
 */
package com.calmelin.sidraworkers.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's SharedPreferences, so they outlive a restart.
 */
public class ConfigData {

    private SharedPreferences preferences;

    public ConfigData(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // apply() changes the in-memory copy at once and saves to disk later, so a following
        // getValue already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
