/*
 * Appends lines of UTF-8 text to one file in the app's files folder, through a stream opened once
 * in the constructor. If opening fails, writeLog does nothing. After release the stream is null,
 * so later writes are dropped.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes log text to a file of the app's files folder, opened with the given mode.
 */
public class FileLog {

    private FileOutputStream out;

    public FileLog(Context context, String name, int mode) {
        try {
            // The mode goes straight to openFileOutput; for example, Context.MODE_APPEND keeps the
            // lines already in the file.
            out = context.openFileOutput(name, mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeLog(String text) {
        if (out == null) {
            return;
        }
        try {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
        out = null;
    }
}
