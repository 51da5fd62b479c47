/*
 * Holds the user's session as a single lazily created instance that all callers share. setConfName
 * must run before readUserInfo or writeUserInfo, because it names the preferences file both use.
 * readUserInfo loads the stored fields and reads the device MAC fresh. writeUserInfo saves the
 * fields back through apply. The login flags and the message live only in memory, and reset clears
 * them together with the stored fields.
 */
package com.rendara.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.net.NetworkInterface;

/**
 * The logged-in user: login state flags, id, password, sn, token, the device's mac, expiry and
 * the server's last message. The user is stored in the preferences named by the conf name.
 */
public class UsrInfo {

    private static UsrInfo instance;

    private String confName;
    private boolean loginOk;
    private boolean needPay;
    private boolean needPS;
    private String usrID;
    private String usrPS;
    private String usrSN;
    private String usrTOKEN;
    private String usrMAC;
    private String expire;
    private long expireTimeStamp;
    private String msgStr;

    public static synchronized UsrInfo Ins() {
        if (instance == null) {
            instance = new UsrInfo();
        }
        return instance;
    }

    /**
     * Clears memory only; confName is kept, and the preferences are untouched until writeUserInfo
     * runs.
     */
    public void reset() {
        loginOk = false;
        needPay = false;
        needPS = false;
        usrID = null;
        usrPS = null;
        usrSN = null;
        usrTOKEN = null;
        usrMAC = null;
        expire = null;
        expireTimeStamp = 0;
        msgStr = null;
    }

    public void readUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(confName, Context.MODE_PRIVATE);
        usrID = prefs.getString("id", null);
        usrPS = prefs.getString("ps", null);
        usrTOKEN = prefs.getString("token", null);
        // If no sn is stored, Build.SERIAL is used instead.
        usrSN = prefs.getString("sn", Build.SERIAL);
        expire = prefs.getString("expire", null);
        // If no expiry is stored, the timestamp is 0.
        expireTimeStamp = prefs.getLong("expire_time", 0);
        // The MAC is never saved; it is read again on every call.
        usrMAC = readMac();
    }

    public void writeUserInfo(Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Putting a null string removes that key, so after reset a write clears the stored id,
        // password and token.
        context.getSharedPreferences(confName, Context.MODE_PRIVATE).edit()
                .putString("id", usrID)
                .putString("ps", usrPS)
                .putString("token", usrTOKEN)
                .putString("sn", usrSN)
                .putString("expire", expire)
                .putLong("expire_time", expireTimeStamp)
                .apply();
    }

    /** The wired interface's address, else the wireless one's, as aa:bb:cc:dd:ee:ff. */
    private static String readMac() {
        // eth0 is tried first, so a device with both interfaces reports its wired address.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                // A missing interface or a null address moves on to the next name. Any exception
                // does the same, through the catch below.
                byte[] mac = ni == null ? null : ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02x gives two lowercase hex digits per byte, so a negative byte such as
                        // -1 prints as ff. A colon goes before every byte except the first.
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
            }
        }
        // Returned when neither interface gives an address.
        return "";
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public boolean isLoginOk() {
        return loginOk;
    }

    public void setLoginOk(boolean loginOk) {
        this.loginOk = loginOk;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isNeedPS() {
        return needPS;
    }

    public void setNeedPS(boolean needPS) {
        this.needPS = needPS;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getUsrSN() {
        return usrSN;
    }

    public void setUsrSN(String usrSN) {
        this.usrSN = usrSN;
    }

    public String getUsrTOKEN() {
        return usrTOKEN;
    }

    public void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public String getUsrMAC() {
        return usrMAC;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }
}
