package com.rendara.interfaces;

import java.util.Map;

/**
 * Told of the session's request headers (client id and token) once logged in.
 */
public interface OnTokenListener {
    void onToken(Map<String, String> headers);
}
