/*
 * Reads and writes the default shared preferences of the application context that MainApplication
 * gives, so callers pass no Context. Each call fetches the preferences anew through prefs(), and
 * each put saves with apply, which changes memory at once and writes to disk in the background.
 */
package com.rensalio.mediaplayer.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensalio.mediaplayer.MainApplication;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A missing key gives defaultValue, and a key stored as another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
