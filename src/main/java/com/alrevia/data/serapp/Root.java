/*
 * Holds a parsed response as a numeric code and a list of SerGroup entries; Gson maps the JSON
 * keys "code" and "data" onto the two fields.
 */
package com.alrevia.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Root {

    private static final String TAG = "SerApp/Root";

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private List<SerGroup> data = null;

    public int getCode() {
        return code;
    }

    public List<SerGroup> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<SerGroup> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Logs a fixed line and returns Object's default identity string, so neither code nor data
        // appears in the result.
        Log.d(TAG, "SerApp/Root[]");
        return super.toString();
    }
}
