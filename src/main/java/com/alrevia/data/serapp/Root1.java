/*
 * Holds a parsed response whose "data" key maps to a list of lists of SerGroup, one inner list per
 * element of the outer JSON array; Gson fills both fields.
 */
package com.alrevia.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Root1 {

    private static final String TAG = "SerApp/Root";

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private List<List<SerGroup>> data;

    public int getCode() {
        return code;
    }

    public List<List<SerGroup>> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<List<SerGroup>> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Logs a fixed line and returns Object's default identity string, so neither code nor the
        // nested groups appear in the result.
        Log.d(TAG, "SerApp/Root[]");
        return super.toString();
    }
}
