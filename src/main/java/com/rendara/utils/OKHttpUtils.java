package com.rendara.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The library's HTTP calls. The string calls give the answer's body whatever its status (an
 * error page is read by its callers too), and "" when no answer came.
 */
public class OKHttpUtils {

    private static final String TAG = "OKHttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OKHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized OKHttpUtils getIns() {
        if (instance == null) {
            instance = new OKHttpUtils();
        }
        return instance;
    }

    public String getUrlStr(String url) {
        return bodyOf(url, null);
    }

    public String getJsonUrlStr(String url, String json) {
        return bodyOf(url, RequestBody.create(JSON, json));
    }

    /** The answer to a GET of url, for the caller to read and close; null when none came. */
    public Response pUrl(String url) {
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute();
        } catch (Exception e) {
            MLog.e(TAG, "pUrl " + url + " " + e);
            return null;
        }
    }

    private String bodyOf(String url, RequestBody post) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
            if (post != null) {
                builder.post(post);
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                return response.body().string();
            }
        } catch (Exception e) {
            MLog.e(TAG, url + " " + e);
            return "";
        }
    }
}
