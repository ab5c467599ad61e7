package cn.renridex.streamer.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Blocking HTTP calls. */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** POSTs the body and returns the answer's text; an HTTP error status is an IOException. */
    public String post(String url, RequestBody body) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() != null ? response.body().string() : "";
        }
    }
}
