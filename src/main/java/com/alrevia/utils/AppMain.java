/*
 * Application subclass that on start stores itself and its PackageManager statically and builds
 * the HTTP and database singletons, so the static accessors work from anywhere once onCreate has
 * run.
 */
package com.alrevia.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.alrevia.utils.db.GreenDaoMgr;

public class AppMain extends Application {
    private static final String TAG = AppMain.class.getSimpleName();
    
    private static Context context;
    private static PackageManager packageManager;

    public static Context ctx() {
        return context;
    }

    public static PackageManager pckMgr() {
        return packageManager;
    }

    public static Resources res() {
        return context.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the singletons below, because GreenDaoMgr's constructor reads it
        // through ctx().
        context = this;
        packageManager = getPackageManager();
        HttpClient.getInstance();
        GreenDaoMgr.getInstance();
    }
}
