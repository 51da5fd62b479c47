/*
 * Groups apps under a name, parsed by Gson from the keys "name" and "item". getAppNum guards
 * against a missing list, and toString uses it to bound a loop that logs the summary and then each
 * app.
 */
package com.alrevia.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SerGroup {

    private static final String TAG = "SerGroup";

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("item")
    @Expose
    private List<SerApp> serApps = null;

    /**
     * Reports 0 when "item" was absent from the JSON and the list stayed null.
     */
    public int getAppNum() {
        return serApps == null ? 0 : serApps.size();
    }

    public List<SerApp> getItem() {
        return serApps;
    }

    public String getName() {
        return name;
    }


    public void setItem(List<SerApp> sgItem) {
        this.serApps = sgItem;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        int serAppNum = getAppNum();
        String summary = String.format("SerAppGroup:[name=%s appnum=%d]", name, serAppNum);
        Log.d(TAG, summary);
        // Bounded by getAppNum, so a null list skips the loop instead of dereferencing serApps.
        for (int i = 0; i < serAppNum; ++i) {
            Log.d(TAG, serApps.get(i).toString());
        }
        // The summary goes to the log and is returned.
        return summary;
    }
}
