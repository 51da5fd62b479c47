package com.alrevia.utils;

import c.c0;
import c.l;
import c.m;
import c.t;
import c.w;
import c.z;

import com.alrevia.utils.interceptor.LoggingInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static HttpClient instance;

    private static HashMap<String, List<l>> cookieStore;

    private static w client;

    /**
     * cookieStore is static but rebuilt here; getInstance makes this run only once per process.
     */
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
        LoggingInterceptor l = new LoggingInterceptor();
        l.setLevel(LoggingInterceptor.Level.BODY);

        c.c_2 cacheDir = new c.c_2(new File(SystemUtils.getStorageDir()), 2048 * 1024L);

        c.d_2.a_2 ccb = new c.d_2.a_2();
        ccb.a(0, TimeUnit.SECONDS);
        ccb.a();

        w.b_2 b = new w.b_2();

        // cookies are kept in memory, keyed by host
        b.a(new m() {
            @Override
            public void a(t httpUrl, List<l> list) {
                // Replaces the stored list for that key rather than merging it with earlier
                // cookies.
                cookieStore.put(httpUrl.g(), list);
            }

            @Override
            public List<l> a(t httpUrl) {
                List<l> lst = cookieStore.get(httpUrl.g());
                // Never returns null; an unknown key yields a new empty list.
                return lst != null ? lst : new ArrayList<l>();
            }
        });

        client = b.a();
    }

    /**
     * Returns null when the request throws, so callers must check the result.
     */
    public c0 fetch(String url) {
        z.a_2 rb = new z.a_2();
        rb.b(url);
        z request = rb.a();

        c0 resp = null;
        try {
            resp = client.a(request).b().b();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }
}
