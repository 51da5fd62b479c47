package com.rendara.utils;

public class VAL {
    /** Header names of the session: the client id, then the token. */
    public static final String[] HEADER_KEYS = {"client_id", "token"};
}
