/*
 * Holds the fields of a request's system part, which REGCls sends beside the method and params; it
 * has setters only. Within com.rendara.data this name hides java.lang.System, so code in this
 * package must qualify the latter.
 */
package com.rendara.data;

/**
 * A request's system part: who sends it, and its signature.
 */
public class System {
    private String from;
    private String version;
    private String nonce;
    private String time;
    private String sign;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
