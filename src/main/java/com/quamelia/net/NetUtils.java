/*
 * Blocking HTTP GET helper that shares one OkHttp client, so its connection pool is reused.
 */
package com.quamelia.net;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {
    /**
     * Connection attempts give up after 10 seconds and reads after 15. Either timeout surfaces as
     * an IOException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** The body of a GET request's answer, or null when there is no (successful) answer. */
    public static String executeGetRequest(String url) {
        // The call blocks the calling thread until an answer or a timeout, and Android refuses
        // network calls on the main thread.
        Request request = new Request.Builder().url(url).build();
        // The request URL may carry credentials, so only its host is logged.
        try (Response response = client.newCall(request).execute()) {
            // Non-2xx answers give null, just like failures. try-with-resources closes the
            // response after its body has been read into a string.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Log.e("NetUtils", "No answer from " + request.url().host(), e);
            return null;
        }
    }
}
