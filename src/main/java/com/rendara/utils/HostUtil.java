package com.rendara.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The api hosts, the current one of them and the switch to the next; the data hosts (the current
 * is the first) and the vod url.
 */
public class HostUtil {

    private static HostUtil instance;

    private final List<String> apiHosts = new ArrayList<>();
    private final List<String> dataHosts = new ArrayList<>();
    private int curApiHostIndex;
    private String vodUrl;

    public static synchronized HostUtil Ins() {
        if (instance == null) {
            instance = new HostUtil();
        }
        return instance;
    }

    public synchronized void addApiHost(int index, String host) {
        if (!apiHosts.contains(host)) {
            apiHosts.add(Math.min(index, apiHosts.size()), host);
        }
    }

    public synchronized void addApiHost(String host) {
        addApiHost(apiHosts.size(), host);
    }

    public synchronized void addDataHost(String host) {
        if (!dataHosts.contains(host)) {
            dataHosts.add(host);
        }
    }

    public synchronized String getCurApiHost() {
        return apiHosts.isEmpty() ? "" : apiHosts.get(curApiHostIndex);
    }

    public synchronized String getCurDataHost() {
        return dataHosts.isEmpty() ? "" : dataHosts.get(0);
    }

    public synchronized int getCurApiHostIndex() {
        return curApiHostIndex;
    }

    public synchronized int getApiHostNum() {
        return apiHosts.size();
    }

    /** Moves to the next api host, after the last back to the first. */
    public synchronized void switchNextApiHost() {
        curApiHostIndex = apiHosts.isEmpty() ? 0 : (curApiHostIndex + 1) % apiHosts.size();
    }

    public void setVodUrl(String vodUrl) {
        this.vodUrl = vodUrl;
    }
}
