/*
 * Sends synchronous JSON POST requests through one OkHttp client with connect, read and write
 * timeouts, and returns the response body as text. The constructor builds the client once and
 * postJson reuses it for every call. Transport failures are turned into ApiRequestException so
 * callers handle a single checked type.
 */
package com.android.logupload;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUploader {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public final okhttp3.OkHttpClient.Builder clientBuilder;
    public okhttp3.OkHttpClient client;

    /**
     * Timeouts are given in whole seconds. The default client created first is replaced by the one
     * built from the configured builder, so only the final client carries the timeouts.
     */
    public HttpUploader(java.lang.Integer connectTimeoutSeconds, java.lang.Integer readTimeoutSeconds, java.lang.Integer writeTimeoutSeconds) {
        this.client = new okhttp3.OkHttpClient();
        this.clientBuilder = this.client.newBuilder();
        this.clientBuilder.connectTimeout(connectTimeoutSeconds.intValue(), java.util.concurrent.TimeUnit.SECONDS);
        this.clientBuilder.readTimeout(readTimeoutSeconds.intValue(), java.util.concurrent.TimeUnit.SECONDS);
        this.clientBuilder.writeTimeout(writeTimeoutSeconds.intValue(), java.util.concurrent.TimeUnit.SECONDS);
        this.client = this.clientBuilder.build();
    }

    /**
     * Blocks the calling thread until the response is read. The body text is returned for any HTTP
     * status, including error codes.
     */
    public java.lang.String postJson(java.lang.String url, java.lang.String json) throws com.android.logupload.ApiRequestException {
        Request build = new Request.Builder().url(url).post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        // Try-with-resources closes the response once its body has been read into a string.
        try (Response response = this.client.newCall(build).execute()) {
            return response.body().string();
        } catch (java.lang.IllegalArgumentException | java.io.IOException e) {
            java.lang.Throwable error = e;
            // The message is the exception's class name, a dash, then its own message.
            throw new com.android.logupload.ApiRequestException(error.getClass().getName() + "-" + error.getMessage());
        }
    }
}
