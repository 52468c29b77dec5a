/*
 * Keeps one lazily built OkHttp client whose connect and read timeouts come from HttpClient's
 * constants, read as milliseconds; every caller of getInstance gets the same client.
 */
package com.calnonia.core.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app (used by the image loader).
 */
public class HttpManager {
    private static HttpManager instance;
    private final OkHttpClient client;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(HttpClient.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpClient.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two clients.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
