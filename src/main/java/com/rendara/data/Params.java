package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * A request's params. The Gson version that LinkManager picks per method decides which are sent:
 * 1.1 the device, 1.2 also the client id and password, 1.3 and up also the token.
 */
public class Params {
    @Since(1.1)
    private String device_id;
    @Since(1.1)
    private String sn;
    @Since(1.1)
    private String hardware;
    @Since(1.1)
    private int version;
    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;
    @Since(1.3)
    private String token;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
