/*
 * Keeps the library's settings in one private SharedPreferences file through a single shared
 * instance, which is made from the first non-null context passed to getInstance. String arrays,
 * such as the api hosts, are stored as JSON text and read back with Gson. Writes go through apply,
 * so they are queued and not waited for.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's preferences: flags, strings, string arrays (stored as JSON) and the saved api
 * hosts. getInstance(null) returns the instance made before.
 */
public class AppAdapter {

    private static final String PREFS = "rendara";
    private static final String KEY_HOSTS = "KEY_HOSTS";
    private static AppAdapter instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private AppAdapter(Context context) {
        // The application context is kept rather than the context passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppAdapter getInstance(Context context) {
        // If no instance exists yet and the context is null, this returns null, so
        // getInstance(null) only works after a call with a real context.
        if (instance == null && context != null) {
            instance = new AppAdapter(context);
        }
        return instance;
    }

    public boolean getB(String key) {
        return prefs.getBoolean(key, false);
    }

    /** A string array stored under key, or null. */
    public Object getObj(String key) {
        String json = prefs.getString(key, null);
        // An absent or empty value gives null, not an empty array.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, String[].class);
    }

    public void saveStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public List<String> getHost() {
        String[] hosts = (String[]) getObj(KEY_HOSTS);
        // A new list that can be changed is returned each time, and it is empty when nothing is
        // saved, so a caller's changes never reach the stored value.
        return hosts == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(hosts));
    }

    public void saveHost(List<String> hosts) {
        saveStr(KEY_HOSTS, gson.toJson(hosts));
    }
}
