package com.rendara.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

public class Utils {

    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Whether key is one of keys. */
    public static boolean isNeedKey(String key, String... keys) {
        for (String k : keys) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** A random string of 16 letters and digits for a request's nonce. */
    public static String genNonceStr() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /** The folder that downloaded updates go to. */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Whether the file at path is an APK of packageName that the package manager can read. */
    public static boolean checkApkFOK(Context context, String path, String packageName) {
        try {
            return packageName.equals(context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES).packageName);
        } catch (Exception e) {
            return false;
        }
    }
}
