package com.rendara.parse;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rendara.data.UsrInfo;

/**
 * Reads the heartbeat answer of 1-1-3 as AppListParser does, and the seconds to wait before the
 * next heartbeat (data.interval). A code that leaves the user logged out means the session is
 * gone, and the login is to be done again.
 */
public class ActLoginParser extends AppListParser {

    static final long DEFAULT_INTERVAL = 60000L;

    private long interval = DEFAULT_INTERVAL;

    public ActLoginParser(Context context) {
        super(context);
    }

    @Override
    public void parse(String jsonStr) {
        super.parse(jsonStr);
        interval = DEFAULT_INTERVAL;
        JsonObject data = data(jsonStr);
        String seconds = data == null ? null : string(data, "interval");
        try {
            long value = Long.parseLong(seconds) * 1000L;
            if (value > 0) {
                interval = value;
            }
        } catch (Exception e) {
        }
    }

    public boolean needRelogin() {
        return !UsrInfo.Ins().isLoginOk();
    }

    /** Milliseconds to the next heartbeat. */
    public long getInterval() {
        return interval;
    }

    public void clearImgUpdate() {
        setImgUpdate(false);
    }

    public void clearNoticeUpdate() {
        setNoticeUpdate(false);
    }
}
