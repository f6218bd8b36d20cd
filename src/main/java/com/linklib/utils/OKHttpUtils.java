/*
 * Singleton holding one OkHttpClient built around an MHttpDns: initNetTools rebuilds it with the
 * application's context, forceHttp2 rebuilds it once with HTTP/2 allowed, and getClient builds one
 * lazily if neither ran. Changes are synchronized; postJson takes the current client and makes one
 * blocking call.
 */
package com.linklib.utils;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The shared OkHttp client (caching DNS, 10 s timeouts, HTTP/1.1 until forceHttp2) and the JSON
 * POST the app's services use.
 */
public final class OKHttpUtils {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final long TIMEOUT_MS = 10000L;

    private static volatile OKHttpUtils ins;

    private MHttpDns dns;
    private OkHttpClient client;
    private boolean http2;

    public static OKHttpUtils getIns() {
        if (ins == null) {
            synchronized (OKHttpUtils.class) {
                if (ins == null) {
                    ins = new OKHttpUtils();
                }
            }
        }
        return ins;
    }

    public synchronized void initNetTools(Application application) {
        dns = new MHttpDns(application);
        // Keeps the current http2 setting, so calling this after forceHttp2 does not drop HTTP/2.
        client = build(dns, http2);
    }

    /**
     * Lets the client negotiate HTTP/2 from now on (HTTP/1.1 stays the fallback).
     */
    public synchronized void forceHttp2() {
        if (!http2) {
            http2 = true;
            // A client already handed out keeps its old protocols; only later getClient calls see
            // the new one.
            client = build(dns(), true);
        }
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = build(dns(), http2);
        }
        return client;
    }

    /**
     * POSTs body as JSON with the given headers and returns the reply parsed as a JSON object.
     * An HTTP error status or a reply that is no JSON object is an IOException.
     */
    public JSONObject postJson(String url, Map<String, String> headers, JSONObject body) throws IOException {
        // Blocking call, so it must run off the main thread; a header value replaces any earlier
        // value of the same name.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response and so frees its connection even when a status or
        // parse error is thrown.
        try (Response response = getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            ResponseBody responseBody = response.body();
            // A missing or empty body gives "", which fails to parse and so becomes the "no JSON
            // reply" IOException.
            String text = responseBody == null ? "" : responseBody.string();
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("no JSON reply from " + url, e);
            }
        }
    }

    private MHttpDns dns() {
        if (dns == null) {
            // Without a context MHttpDns treats the device as online, so expired entries are
            // served only when a system lookup fails.
            dns = new MHttpDns(null);
        }
        return dns;
    }

    private static OkHttpClient build(MHttpDns dns, boolean http2) {
        // OkHttp needs HTTP/1.1 in the list; putting HTTP/2 first makes it preferred when the
        // server offers it.
        List<Protocol> protocols = http2 ? Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)
                : Collections.singletonList(Protocol.HTTP_1_1);
        return new OkHttpClient.Builder()
                .dns(dns)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .protocols(protocols)
                .build();
    }
}
