/*
 * An OkHttp interceptor that, unless its level is NONE, logs each request's method and URL and
 * each response's code. For text or json responses it also logs up to 64 KiB of the body.
 */
package com.alrevia.utils.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response; at BODY also a text response's body, read without
 * consuming it.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "http";
    /**
     * peekBody copies at most 64 * 1024 = 65536 bytes, so the original body stays unread for the
     * caller.
     */
    private static final long MAX_BODY = 64 * 1024L;

    public enum Level {
        NONE, BODY
    }

    /**
     * Volatile, so a level set on one thread is seen by requests running on others.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + request.url());
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type != null && ("text".equals(type.type()) || type.subtype().contains("json"))) {
            Log.d(TAG, response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}
