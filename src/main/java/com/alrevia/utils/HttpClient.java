/*
 * Holds one lazily built OkHttp client and uses it to run blocking GET requests. The client logs
 * full bodies and keeps cookies in memory per host. The constructor creates the cookie map before
 * initClient wires it into the cookie jar, so the jar never sees a null map.
 */
package com.alrevia.utils;

import com.alrevia.utils.interceptor.LoggingInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class HttpClient {
    private static HttpClient instance;

    /**
     * Each host maps to the cookie list from its latest response. A new response replaces that
     * host's whole list rather than merging into it.
     */
    private static HashMap<String, List<Cookie>> cookieStore;

    private static OkHttpClient client;

    private HttpClient() {
        cookieStore = new HashMap<>();
        initClient();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null)
                    instance = new HttpClient();
            }
        }
        return instance;
    }

    private void initClient() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);

        // cookies are kept in memory, keyed by host
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                cookieStore.put(httpUrl.host(), list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                List<Cookie> lst = cookieStore.get(httpUrl.host());
                return lst != null ? lst : new ArrayList<Cookie>();
            }
        });

        client = builder.build();
    }

    public ResponseBody fetch(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        // Stays null if executing the call throws, for example on an I/O failure. The body is
        // returned unread, so the caller must read and close it.
        ResponseBody resp = null;
        try {
            resp = client.newCall(request).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }
}
