/*
 * Singleton over the app's default SharedPreferences, obtained through AppMain's context. reset
 * drops both statics so the next getInstance builds a fresh instance.
 */
package com.alrevia.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private static PreferenceHelper instance;
    private static SharedPreferences prefs;

    private PreferenceHelper() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppMain.ctx());
    }

    public static PreferenceHelper getInstance() {
        // Also rebuilds when only prefs is null, since only the constructor sets it.
        if (instance == null || prefs == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null || prefs == null)
                    instance = new PreferenceHelper();
            }
        }
        return instance;
    }

    public void reset() {
        prefs = null;
        instance = null;
    }
}
