/*
 * Static helpers built on AppMain's application context: choosing a storage root, checking
 * connectivity, launching the system installer for an APK file, and testing whether a file parses
 * as an APK. The installer shares the file through a FileProvider content URI on Android 7.0 and
 * later, and through a plain file URI on older versions.
 */
package com.alrevia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();

    /**
     * Uses the external storage root when it is mounted and otherwise falls back to the app's
     * private files directory.
     */
    public static String getStorageDir() {
        String sdcardState = Environment.getExternalStorageState();
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else {
            return AppMain.ctx().getFilesDir().getAbsolutePath();
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppMain.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static void installApk(Context ctx, File apkF) {
        if (apkF == null) {
            Log.d(TAG, "apkF null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7.0 (API 24) handing a file URI to another app is rejected, so a content
        // URI with a read grant is used instead. The authority must match a declared FileProvider.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ctx, "com.android.store.fileprovider", apkF);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            uri = Uri.fromFile(apkF);
        }
        // Required because ctx may be a non-activity context, such as the application itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    public static boolean isApkValid(String path) {
        boolean result = false;
        try {
            PackageInfo info = AppMain.ctx().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if(info != null){
                result = true;
            }
        } catch (Exception e) {
        }

        Log.d(TAG, "checkApkFOK " + result);
        return result;
    }
}
