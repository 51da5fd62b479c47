/*
 * Finds a download link for a newer build of the running app. The constructor records the app's
 * own package name and versionCode. parseUpdates streams a JSON array and hands each object to
 * parseItem, which keeps the url of an entry whose package_name matches and whose version is
 * higher. getDownloadUrl returns null until such an entry has been parsed, and with several
 * matches the last qualifying one wins.
 */
package com.alrevia.task;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alrevia.utils.AppMain;
import com.rendara.utils.MLog;

import java.io.IOException;
import java.io.StringReader;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();
    private String packageName;
    /**
     * Stays 0 if the package lookup fails, so any matching entry with a positive version counts as
     * newer.
     */
    private int versionCode;
    private String downloadUrl;

    public UpdateChecker() {
        packageName = AppMain.ctx().getPackageName();
        try {
            PackageInfo pinfo = AppMain.ctx().getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void parseUpdates(String source) {
        // A null or empty source leaves downloadUrl unchanged.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        StringReader stringReader = new StringReader(source);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                MLog.d(TAG, "parse " + jsonToken);

                // Array elements that are not objects, such as strings or nested arrays, are
                // skipped whole.
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    parseItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }

            }
        } catch (IOException e) {
            // Items parsed before a read error keep their effect on downloadUrl.
            e.printStackTrace();
        } finally {
            try {
                // A failing endArray is ignored, for example when reading stopped early.
                jsonReader.endArray();
            } catch (Exception e) {
            }
            try {
                jsonReader.close();
            } catch (Exception e) {
            }
            try {
                stringReader.close();
            } catch (Exception e) {
            }
        }
    }

    private void parseItem(JsonReader jsonReader) {
        String url = null;
        String version = null;
        String packageString = null;

        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                MLog.d(TAG, "parseItem " + jsonToken);
                if (JsonToken.NAME.equals(jsonToken)) {
                    String name = jsonReader.nextName();
                    // These keys are read with nextString, which accepts strings and numbers. A
                    // boolean or object value throws, and the whole item is discarded.
                    if (name.equals("url")) {
                        url = jsonReader.nextString();
                    } else if (name.equals("version")) {
                        version = jsonReader.nextString();
                    } else if (name.equals("package_name")) {
                        packageString = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a broken item is discarded as a whole
            url = null;
            version = null;
            packageString = null;
        } finally {
            try {
                // Tries to close the object even after an error, and ignores its own failure.
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }

        // All three fields are required; an item missing any of them is dropped.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version)
                || TextUtils.isEmpty(packageString)) {
            return;
        }
        if (packageString.equals(packageName)) {
            try {

                // The versions are compared as numbers. "15" against a versionCode of 14 sets
                // downloadUrl, an equal version does not, and "15a" throws and is ignored.
                if (Integer.valueOf(version) > versionCode) {
                    downloadUrl = url;
                }
            } catch (Exception e) {
            }
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
