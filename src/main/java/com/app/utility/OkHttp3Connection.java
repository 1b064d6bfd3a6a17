/*
 * Sends JSON requests over one shared OkHttpClient without blocking the caller, and hands each
 * outcome to the caller's callback on the main thread. resolve picks the target: the URL as given
 * or, when the "backend" system property is set, the same path and query on that origin's scheme,
 * host and port. doOkHttp3Connection builds the request, enqueues it, and posts each OkHttp reply
 * through mainHandler, because OkHttp reports on its own worker thread.
 */
package com.app.utility;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's JSON requests with OkHttp off the main thread and answers on the main thread.
 * When the system property "backend" is set (e.g. http://127.0.0.1:8765), every request goes to
 * that origin with the URL's path kept.
 */
public class OkHttp3Connection {

    public enum Request_type {
        POST, GET
    }

    public interface OkHttp3RequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request; a connect or read that waits more than 30 seconds ends in onFailure
     * and so in onError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The URL as written, or its path on the origin named by the "backend" property. */
    static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String backend = System.getProperty("backend");
        if (backend == null || backend.isEmpty()) {
            return httpUrl;
        }
        HttpUrl origin = HttpUrl.parse(backend);
        // Only scheme, host and port change: with an http origin on port 8765, an https URL
        // becomes an http URL on the origin's host and port 8765, with path and query unchanged.
        // An origin without a port gets its scheme's default port.
        return httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }

    public static void doOkHttp3Connection(String url, Request_type requestType, JSONObject jsonBody,
                                           final OkHttp3RequestCallback callback) {
        Request.Builder builder = new Request.Builder().url(resolve(url));
        if (requestType == Request_type.POST) {
            // jsonBody is read only here, so a GET may pass null; any type other than POST keeps
            // OkHttp's default GET.
            builder.post(RequestBody.create(JSON, jsonBody.toString()));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Utility.printLog("OkHttp3Connection onFailure " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before posting; every HTTP status, errors
                // included, reaches onSuccess with its body text.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }
}
