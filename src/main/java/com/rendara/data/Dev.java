/*
 * Keeps a single shared record of device and app settings, created lazily by Ins under the class
 * lock. Setters store the values the caller supplies. checkHardware reads the board name and this
 * package's version code.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and the app as the server knows them: the device type, the app id and key and the
 * provider given to init, and the hardware and version code read by checkHardware.
 */
public class Dev {

    private static Dev instance;

    private int devType;
    private String appID;
    private String appKey;
    private String provider;
    private String contentTag;
    private boolean showTips;
    private String hardware;
    private int verCode;

    /**
     * Being synchronized, two threads calling this at once still get the same instance.
     */
    public static synchronized Dev Ins() {
        if (instance == null) {
            instance = new Dev();
        }
        return instance;
    }

    public void checkHardware(Context context) {
        // Build.HARDWARE is the hardware name that the platform reports.
        hardware = Build.HARDWARE;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code is 0.
            verCode = 0;
        }
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public String getHardware() {
        return hardware;
    }

    public int getVerCode() {
        return verCode;
    }
}
