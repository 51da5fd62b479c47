package com.rendara.utils;

import com.rendara.data.Dev;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs a request: the MD5 of app id, method, time and the app key given to init.
 */
public class CYUtil {

    /** Returns {sign, time}, the time in seconds. */
    public static String[] genS(String method) {
        Dev dev = Dev.Ins();
        String time = String.valueOf(java.lang.System.currentTimeMillis() / 1000);
        String text = dev.getAppID() + method + time + dev.getAppKey();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b));
            }
            return new String[]{sign.toString(), time};
        } catch (Exception e) {
            return new String[]{"", time};
        }
    }
}
